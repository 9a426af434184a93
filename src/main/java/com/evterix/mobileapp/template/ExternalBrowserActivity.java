package com.evterix.mobileapp.template;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterix.mobileapp.common.ActivitySetupHelper;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Shows a page of another site, given in the extra "url", inside the app. Its menu copies the
 * page's link or opens it in the device's browser; the close button leaves it.
 */
@ContentView(R.layout.external_browser)
public class ExternalBrowserActivity extends RoboActivity {

	@InjectView(R.id.externalBrowser)
	private WebView externalBrowserWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitySetupHelper.setWindowStyle(getWindow());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The up arrow is shown as a close icon. Selecting it finishes this activity; see
		// onOptionsItemSelected.
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
		// Links of the shown page stay in this view.
		externalBrowserWebView.setWebViewClient(new WebViewClient());
		externalBrowserWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * A running instance is brought to front with the next url.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept as the current intent so that later getIntent() calls see this url, not the one the
		// activity was created with.
		setIntent(intent);
		externalBrowserWebView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.external_browser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The page now shown, which can differ from the "url" extra after links are followed. Both
		// menu actions use it.
		String url = externalBrowserWebView.getUrl();
		switch (item.getItemId()) {
		case R.id.copy_link:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The url serves as both the clip's label and its text.
			clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
			return true;
		case R.id.open_in_browser:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
