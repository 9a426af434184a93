/*
 * Walks a single activity through its life. Launched with a url extra, it loads that page, copies
 * the link and opens it from the menu, reloads on a new intent and finishes on the up button.
 */
package com.evterix.mobileapp.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ExternalBrowserActivityTest {

	private static Intent browse(String url) {
		return new Intent().putExtra("url", url);
	}

	@Test
	public void showsCopiesOpensAndCloses() {
		ActivityController<ExternalBrowserActivity> controller =
				Robolectric.buildActivity(ExternalBrowserActivity.class, browse("https://other.example/a")).setup();
		ExternalBrowserActivity activity = controller.get();
		WebView webView = activity.findViewById(R.id.externalBrowser);
		assertEquals("https://other.example/a", shadowOf(webView).getLastLoadedUrl());
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// RoboMenu lets the real menu resource be inflated and its items found by id, with no
		// action bar on screen.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.copy_link));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://other.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		activity.onOptionsItemSelected(menu.findItem(R.id.open_in_browser));
		// The view intent carries the current page as its data.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://other.example/a", view.getDataString());

		// newIntent reaches the same instance, so the same WebView must now show the second page.
		controller.newIntent(browse("https://other.example/b"));
		assertEquals("https://other.example/b", shadowOf(webView).getLastLoadedUrl());

		// The up button is not part of the inflated menu, so its item is built from its id.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
