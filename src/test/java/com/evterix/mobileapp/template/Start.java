package com.evterix.mobileapp.template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric launches MainActivity as Android would, and this prints the url its
 * WebView opened. Run by README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// setup() runs create, start and resume as a launch does, so the start url has been loaded
		// when it is read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Opened " + shadowOf(activity.getWebView()).getLastLoadedUrl());
	}
}
