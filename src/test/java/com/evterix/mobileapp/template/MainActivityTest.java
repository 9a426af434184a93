/*
 * Drives MainActivity under Robolectric by calling its WebView clients' callbacks directly and
 * reading the results from shadows: loaded URLs, started intents, dialogs, download requests and
 * toasts. setUp stores a language preference and adds an account of the old type before the
 * activity is built, so start-up behaviour can be checked; it then keeps the WebView and both
 * clients. Helpers idle the main looper before reading, because work the activity posts would not
 * have run yet.
 */
package com.evterix.mobileapp.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.providers.media.MediaProvider;
import com.evterix.mobileapp.common.LoadingDialog;
import com.evterix.mobileapp.common.SplashScreenDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String SITE = "https://max.evterix.example";
	private static final String START_URL = SITE + "/public/max/logon.do";

	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;
	private WebChromeClient chrome;

	@Before
	public void setUp() {
		// commit() writes at once, so the preference is already in place when the activity reads
		// it while being built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("language", "sv").commit();
		AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
		// An account of the type the app used before, which start-up is expected to remove.
		shadowOf(accountManager).addAccount(new Account("old", "com.evterix.mobileapp.max.account"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.getWebView();
		client = shadowOf(webView).getWebViewClient();
		chrome = shadowOf(webView).getWebChromeClient();
	}

	private <T> T injected(Class<T> type) {
		// The tests compare what they get here with what the activity did, so they rely on the
		// injector handing back the instances the activity uses.
		return RoboGuice.getInjector(activity).getInstance(type);
	}

	private String lastLoadedUrl() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	private static AlertDialog latestAlertDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DownloadManager.Request lastDownload() {
		ShadowDownloadManager downloads = shadowOf(injected(DownloadManager.class));
		return downloads.getRequest(downloads.getRequestCount() - 1);
	}

	@Test
	public void startOpensTheLogonPageRemovesOldAccountsAndAppliesTheStoredLanguage() {
		// deviceLanguage is en even though the stored preference is sv, so this parameter does not
		// follow the stored choice.
		assertEquals(START_URL + "?mobileAppVersion=app_android_4.16&publicSiteIdentifier=max&deviceLanguage=en",
				lastLoadedUrl());
		assertTrue(shadowOf(webView).getJavascriptInterface("evterixAppAndroidInterface") instanceof JavaScriptInterface);
		assertEquals(0, AccountManager.get(activity).getAccountsByType("com.evterix.mobileapp.max.account").length);
		// The stored sv is applied to the activity's resources at start.
		assertEquals("sv", activity.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void linksOfTheSiteAndTheBankIdProviderStayOthersLeaveTheWebView() {
		// Returning false leaves the load to the WebView, so pages of the site and of the BankID
		// provider stay inside the app.
		assertFalse(client.shouldOverrideUrlLoading(webView, SITE + "/page.do"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.funktionstjanster.se/logon"));

		// A mail link becomes an ACTION_SEND intent whose recipient array, subject and text come
		// from the link's address and query.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@evterix.example?subject=Hi&body=Text"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@evterix.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		// A mail link with no address still opens a send intent instead of failing.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:"));
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

		// The BankID link is sent to BANK_ID_PACKAGE with the link as the intent's data.
		assertTrue(client.shouldOverrideUrlLoading(webView, "bankid:///?autostarttoken=1"));
		Intent bankId = shadowOf(activity).getNextStartedActivity();
		assertEquals(EvterixWebViewClient.BANK_ID_PACKAGE, bankId.getPackage());
		assertEquals("bankid:///?autostarttoken=1", bankId.getDataString());

		// Any other host is shown in ExternalBrowserActivity, which gets the link in its url
		// extra.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/a"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://other.example/a", browser.getStringExtra("url"));
	}

	@Test
	public void missingBankIdAppShowsADialogWhoseOkReopensTheStartPage() {
		// With activity checks on, starting an intent that nothing resolves throws, which is how a
		// missing BankID app is simulated.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A site page is loaded first, so the reload of the start page after OK can be told apart
		// from it.
		webView.loadUrl(SITE + "/page.do");

		assertTrue(client.shouldOverrideUrlLoading(webView, "bankid:///?autostarttoken=1"));
		AlertDialog dialog = latestAlertDialog();
		assertTrue(dialog.isShowing());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(lastLoadedUrl().startsWith(START_URL + "?"));
	}

	@Test
	public void pagesShowSplashOrSpinnerNonHtmlIsDownloadedAndFinishedPagesHideThem() {
		LoadingDialog spinner = injected(LoadingDialog.class);
		SplashScreenDialog splash = injected(SplashScreenDialog.class);

		// The start page shows both the splash and the spinner. A later site page shows only the
		// spinner, and each finish hides what was shown.
		client.onPageStarted(webView, START_URL, null);
		assertTrue(splash.isShowing());
		assertTrue(spinner.isShowing());
		client.onPageFinished(webView, START_URL);
		assertFalse(splash.isShowing());
		assertFalse(spinner.isShowing());

		client.onPageStarted(webView, SITE + "/page.do", null);
		assertTrue(spinner.isShowing());
		assertFalse(splash.isShowing());
		client.onPageFinished(webView, SITE + "/page.do");
		assertFalse(spinner.isShowing());

		// A PDF start shows no spinner. Instead it queues a download request whose file goes in
		// the Download directory, named after the last path segment.
		client.onPageStarted(webView, SITE + "/files/plan.pdf", null);
		assertFalse(spinner.isShowing());
		assertEquals(Uri.parse(SITE + "/files/plan.pdf"), shadowOf(lastDownload()).getUri());
		assertTrue(shadowOf(lastDownload()).getDestination().getPath().endsWith("/Download/plan.pdf"));
	}

	@Test
	public void connectivityErrorKeepsTheSplashAndOffersRefreshAndQuit() {
		// A host lookup error keeps the splash and drops the spinner. It offers a dialog whose
		// positive button loads the failed URL again.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", SITE + "/page.do");
		assertTrue(injected(SplashScreenDialog.class).isShowing());
		assertFalse(injected(LoadingDialog.class).isShowing());
		click(latestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(SITE + "/page.do", lastLoadedUrl());

		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", SITE + "/page.do");
		// The negative button of the same dialog finishes the activity and kills the process.
		click(latestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void downloadsNameTheFileCarryTheSessionAndToast() {
		CookieManager.getInstance().setCookie(SITE, "JSESSIONID=ABC123");

		// The URL's query holds a second question mark, and the content disposition gives a quoted
		// name with a space in it.
		shadowOf(webView).getDownloadListener().onDownloadStart(SITE + "/file.do?id=7&back=/list.do?page=2", "agent",
				"attachment; filename=\"Report 1.pdf\"", "application/pdf", 10);
		DownloadManager.Request request = lastDownload();
		// The session id from the cookie goes before the first question mark, at the end of the
		// path, and the rest of the query is left as it was. The quoted name keeps its space.
		assertEquals(Uri.parse(SITE + "/file.do;jsessionid=ABC123?id=7&back=/list.do?page=2"), shadowOf(request).getUri());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Report 1.pdf"));
		assertEquals("Download started (Report 1.pdf)", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts a download with the given content disposition and returns the file name of its
	 * destination.
	 */
	private String downloadedFileName(String url, String contentDisposition) {
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", contentDisposition, "application/pdf", 10);
		return shadowOf(lastDownload()).getDestination().getLastPathSegment();
	}

	@Test
	public void downloadFileNamesLoseTheirDirectoriesAndFallBackToAGeneratedName() {
		// Without a filename parameter, the file gets a generated name: IMG_, then digits, then
		// .jpg.
		assertTrue(downloadedFileName(SITE + "/file.do", "attachment").matches("IMG_\\d+\\.jpg"));
		// Backslash and slash both count as separators, so only the last part, b.pdf, is kept.
		assertEquals("b.pdf", downloadedFileName(SITE + "/file.do", "attachment; filename=..\\a/b.pdf"));
		// A name that is left as only dots, or is blank, is replaced by a generated one.
		assertTrue(downloadedFileName(SITE + "/file.do", "attachment; filename=..").matches("IMG_\\d+\\.jpg"));
		assertTrue(downloadedFileName(SITE + "/file.do", "attachment; filename=\" \"").matches("IMG_\\d+\\.jpg"));
	}

	@Test
	public void theSessionIdEndsASiteUrlWithoutQueryAndStaysOffOtherSites() {
		CookieManager.getInstance().setCookie(SITE, "JSESSIONID=ABC123");
		// The other origin has its own session cookie, yet its download must get none.
		CookieManager.getInstance().setCookie("https://other.example", "JSESSIONID=OTHER");
		activity.downloadFile(SITE + "/files/plan.pdf");
		// With no query, the session id is appended at the very end.
		assertEquals(Uri.parse(SITE + "/files/plan.pdf;jsessionid=ABC123"), shadowOf(lastDownload()).getUri());
		activity.downloadFile("https://other.example/plan.pdf");
		assertEquals(Uri.parse("https://other.example/plan.pdf"), shadowOf(lastDownload()).getUri());
	}

	@Test
	public void eachUploadRequestIsAnsweredOnce() {
		List<Uri[]> answers = new ArrayList<>();
		chrome.onShowFileChooser(webView, recordInto(answers), null);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent picked = new Intent().setData(Uri.parse("content://gallery/images/1"));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		assertEquals(1, answers.size());
	}

	/**
	 * Makes a camera activity resolvable for image capture and registers the project's
	 * MediaProvider under the media authority. The image upload uses that provider to turn a saved
	 * photo into a content Uri.
	 */
	private void registerCameraAndMediaProvider() {
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Records every value handed to the callback, null included, in call order.
	 */
	private static <T> ValueCallback<T> recordInto(final List<T> answers) {
		return new ValueCallback<T>() {
			@Override
			public void onReceiveValue(T value) {
				answers.add(value);
			}
		};
	}

	@Test
	public void imageUploadOffersCameraAndGalleryAndAnswersWithTheImage() throws Exception {
		registerCameraAndMediaProvider();
		List<Uri> legacyAnswers = new ArrayList<>();
		chrome.openFileChooser(recordInto(legacyAnswers), "image/*", "camera");
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The chooser wraps a GET_CONTENT gallery intent for images. It offers the camera,
		// explicitly targeted, as its first initial intent.
		Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("com.example.camera.Capture", camera.getComponent().getClassName());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A photo file under Pictures already exists once the chooser has opened, and writing
		// bytes to it plays the camera's part.
		File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Evterix").listFiles();
		try (FileOutputStream photo = new FileOutputStream(photos[0])) {
			photo.write(new byte[] {1, 2, 3});
		}
		// RESULT_OK with no data is read as a camera result. It is answered with the EXTRA_OUTPUT
		// Uri, a media content Uri from the registered provider.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(output, legacyAnswers.get(0));
		assertTrue(output.toString().startsWith("content://media/external/images/media/"));

		List<Uri[]> answers = new ArrayList<>();
		// Returning true tells the WebView that the app has taken the callback.
		assertTrue(chrome.onShowFileChooser(webView, recordInto(answers), null));
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://gallery/images/1");
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] {picked}, answers.get(0));

		chrome.onShowFileChooser(webView, recordInto(answers), null);
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled chooser still answers, with null.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(answers.get(1));
	}

	@Test
	public void backQuitsOnTheLogonPageAsksOnAWelcomePageAndGoesBackElsewhere() {
		// On a welcome page, back asks before quitting, and declining leaves the process alive.
		webView.loadUrl(SITE + "/welcome.do");
		activity.onBackPressed();
		AlertDialog confirm = latestAlertDialog();
		assertEquals("Do you want to quit?", shadowOf(confirm).getTitle().toString());
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		webView.loadUrl(SITE + "/page.do");
		// canGoBack is set by hand, so back on an ordinary page goes back once in the history.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// On the logon page, back quits at once with no dialog, finishing the activity and killing
		// the process.
		webView.loadUrl(START_URL);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pageJavaScriptColoursStatusBarsLogsOffAndChangesLanguage() {
		JavaScriptInterface page = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("evterixAppAndroidInterface");

		// The colour takes effect only after the main looper runs. It is applied to the activity
		// window and to both dialogs' windows.
		page.setStatusBarColor("#336699");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.parseColor("#336699"), activity.getWindow().getStatusBarColor());
		assertEquals(Color.parseColor("#336699"), injected(LoadingDialog.class).getWindow().getStatusBarColor());
		assertEquals(Color.parseColor("#336699"), injected(SplashScreenDialog.class).getWindow().getStatusBarColor());

		page.logoff(SITE + "/logoff.do");
		assertEquals(SITE + "/logoff.do", lastLoadedUrl());

		// changeLanguage stores the code and switches the resources' locale straight away.
		page.changeLanguage("nl");
		assertEquals("nl", PreferenceManager.getDefaultSharedPreferences(activity).getString("language", null));
		assertEquals("nl", activity.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void locationRequestsOfTheSiteAreGrantedAndOfOtherOriginsRefused() {
		final List<Object> grant = new ArrayList<>();
		// Records each origin together with the decision taken for it.
		GeolocationPermissions.Callback record = (origin, allow, retain) -> {
			grant.add(origin);
			grant.add(allow);
		};
		chrome.onGeolocationPermissionsShowPrompt(SITE, record);
		chrome.onGeolocationPermissionsShowPrompt("https://other.example/", record);
		assertEquals(List.of(SITE, true, "https://other.example/", false), grant);
	}
}
