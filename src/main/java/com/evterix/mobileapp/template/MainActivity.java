/*
 * Hosts one WebView that opens the public logon page and connects it to native features: downloads
 * through the system DownloadManager, image upload through a camera-or-file chooser, geolocation
 * for origins the url helper accepts, a JavaScript bridge, and splash and loading overlays.
 * onCreate runs setup in a fixed order: window feature, injection in super.onCreate, url helper
 * init, view setup, cookie manager, login migration, language, then the start page. For uploads
 * the chrome client stores the page's callback and a target image Uri in fields and opens a
 * chooser. onActivityResult then answers the stored callback once and clears it. A connectivity
 * error sets a flag that keeps the splash visible until the user retries, which reloads the
 * remembered url, and status bar colour changes arrive through update and are applied to the
 * window and both dialogs.
 */
package com.evterix.mobileapp.template;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.evterix.mobileapp.authentication.AutoLogonService;
import com.evterix.mobileapp.common.ActivitySetupHelper;
import com.evterix.mobileapp.common.EvterixUrlHelper;
import com.evterix.mobileapp.common.LanguageService;
import com.evterix.mobileapp.common.LoadingDialog;
import com.evterix.mobileapp.common.SplashScreenDialog;
import com.evterix.mobileapp.common.StatusBarColorHolder;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.main)
public class MainActivity extends RoboActivity implements Observer {

	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	@InjectView(R.id.webView)
	private WebView webView;
	@Inject
	private LoadingDialog loadingDialog;
	@Inject
	private SplashScreenDialog splashScreenDialog;
	/**
	 * True from a connectivity failure until the user presses refresh; while set, hideSplashScreen
	 * leaves the splash up and displaySplashScreen shows no spinner.
	 */
	private boolean error = false;
	/**
	 * The url that failed to load, reloaded by handleRetry.
	 */
	private String errorUrl;
	private EvterixUrlHelper evterixUrlHelper;
	private AutoLogonService autoLogonService;
	private LanguageService languageService;
	@Inject
	private JavaScriptInterface javaScriptInterface;
	@Inject
	private DownloadManager downloadManager;
	private CookieManager cookieManager;

	/**
	 * Set at the start of onDestroy and readable through isDestroyingApp.
	 */
	private boolean destroyingApp;

	private EvterixWebViewClient evterixWebViewClient;

	/**
	 * Request code that ties the chooser launch to onActivityResult; results with any other
	 * request code are ignored there.
	 */
	private static final int CAPTURE_RESULTCODE = 1;

	/**
	 * Callback from onShowFileChooser; onActivityResult answers it and then resets it to null.
	 */
	private ValueCallback<Uri[]> uploadValueCallback;
	/**
	 * File Uri that camera apps are told to write to; recreated on each chooser opening and read
	 * again in onActivityResult.
	 */
	private Uri imageUri;

	/**
	 * Set by the single-Uri openFileChooser variants; wherever both callbacks are tested, this one
	 * is checked first.
	 */
	private ValueCallback<Uri> legacyUploadValueCallback;

	/**
	 * Becomes true in displaySplashScreen and is not reset in this class, so after the first
	 * display hideSplashScreen dismisses the splash whenever error is false.
	 */
	private boolean splashScreenIsShown;

	@Inject
	private StatusBarColorHolder statusBarColorHolder;

	@Override
	public void onDestroy() {
		destroyingApp = true;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before the content view is set, and RoboActivity sets it from
		// @ContentView inside super.onCreate, so this call cannot move below it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		ActivitySetupHelper.setWindowStyle(getWindow());
		// Colour changes from the holder are handled in update.
		statusBarColorHolder.addObserver(this);
		// Setter-injected helpers are available here because injection happens in super.onCreate.
		// setupView needs evterixWebViewClient and evterixUrlHelper, and the cookie manager must
		// exist before any download adds a session id.
		evterixUrlHelper.init();
		setupView();
		cookieManager = CookieManager.getInstance();
		autoLogonService.migrateToCookieAuthentication();
		languageService.applyPreferencesLanguage();
		// Loading starts last, once the client, cookies and language are in place.
		openStartPage();
		Log.d(LOG_TAG, "onCreate finished");
	}

	public boolean isDestroyingApp() {
		return destroyingApp;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupView() {
		// Passing true also removes cached files on disk, so each launch fetches page resources
		// again.
		webView.clearCache(true);
		webView.setDownloadListener(new DownloadListener() {
			// The greedy leading .* makes the last "filename=" in the header win, and the value
			// runs to the next semicolon; for attachment; filename="a b.pdf" the group is "a
			// b.pdf" with quotes, and the quotes are stripped below.
			public final Pattern filenameRegexp = Pattern.compile(".*filename=([^;]*)\\s*;?");

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				String filename = null;
				Matcher filenameMatcher = filenameRegexp.matcher(contentDisposition);
				if (filenameMatcher.matches()) {
					filename = filenameMatcher.group(1);
					if (filename != null) {
						filename = filename.replaceAll("\"", "");
					}
				}
				// Without a filename in the header, the timestamped name from
				// generateTempImageFilename is used.
				if (filename == null) {
					filename = generateTempImageFilename();
				}
				downloadFile(url, filename);
			}
		});
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSaveFormData(false);
		// setSavePassword is only called on versions below Jelly Bean MR2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			websettings.setSavePassword(false);
		}
		websettings.setGeolocationEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Page scripts reach javaScriptInterface under the global name evterixAppAndroidInterface,
		// so renaming it breaks those calls.
		webView.addJavascriptInterface(javaScriptInterface, "evterixAppAndroidInterface");
		webView.setWebChromeClient(new WebChromeClient() {
			private final String LOG_TAG = getClass().getSimpleName();

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants geolocation to the site's own origin only; false means the grant is not
				// remembered across sessions.
				callback.invoke(origin, evterixUrlHelper.isEvterixUrl(origin), false);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true commits to calling filePathCallback later; onActivityResult does
				// this with a Uri or with null.
				uploadValueCallback = filePathCallback;
				openImageChooser();
				return true;
			}

			// The accept type and capture hint are ignored; both overloads fall through to the
			// one-argument form.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg);
			}

			// doesn't override any method, used for compatibility with old Android
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				legacyUploadValueCallback = uploadMsg;
				openImageChooser();
			}

			private void openImageChooser() {
				// Camera photos go to a folder named after the app inside the public Pictures
				// directory.
				File imageStorageDir = new File(
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES)
						, getString(R.string.app_name));
				Log.d(LOG_TAG, "Chosen image storage dir: " + imageStorageDir);
				if (!imageStorageDir.exists()) {
					Log.d(LOG_TAG, "Creating dir: " + imageStorageDir);
					imageStorageDir.mkdirs();
				}
				// mkdirs returns a result that is not read, so this log shows whether the
				// directory is really there.
				Log.d(LOG_TAG, "Directory exists after creation: " + imageStorageDir.exists());
				File file = new File(imageStorageDir + File.separator + generateTempImageFilename());
				// Stored before launching so onActivityResult can look for the photo the camera
				// wrote here.
				imageUri = Uri.fromFile(file);
				Log.d(LOG_TAG, "Image Uri file: " + imageUri);
				// Camera.
				final List<Intent> cameraIntents = new ArrayList<>();
				final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				final PackageManager packageManager = getPackageManager();
				final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
				// One explicit intent per camera activity, each bound to its component and given
				// imageUri as EXTRA_OUTPUT, so the chooser lists every camera beside the file
				// pickers.
				for (ResolveInfo res : listCam) {
					final String packageName = res.activityInfo.packageName;
					final Intent i = new Intent(captureIntent);
					i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					i.setPackage(packageName);
					i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntents.add(i);
				}
				// Filesystem.
				final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// Chooser of filesystem options.
				final Intent chooserIntent = Intent.createChooser(i, getString(R.string.choose_image));
				// Add the camera options.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
				// The result arrives in onActivityResult under CAPTURE_RESULTCODE.
				startActivityForResult(chooserIntent, CAPTURE_RESULTCODE);
			}
		});
		webView.setWebViewClient(evterixWebViewClient);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}

	/**
	 * Names look like IMG_<current millis>.jpg; two calls in the same millisecond give the same
	 * name.
	 */
	private String generateTempImageFilename() {
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}

	@Override
	protected void onPause() {
		// Leaving the screen removes the loading spinner, and the splash too unless an error is
		// being shown.
		hideSplashScreen();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == CAPTURE_RESULTCODE) {
			Log.d(LOG_TAG, "Capture activity finished. Result: " + resultCode + ". Filename: " + imageUri.getPath() +
					" exists: " + new File(imageUri.getPath()).exists());
			// A result counts as success if the activity reported OK, or if the camera wrote a
			// non-empty file even though it did not report OK.
			if ((legacyUploadValueCallback != null || uploadValueCallback != null) &&
					(resultCode == Activity.RESULT_OK || new File(imageUri.getPath()).length() > 0)) {
				Uri chooserValue;
				// File pickers return the chosen Uri as intent data; a camera writing to
				// EXTRA_OUTPUT may return none, so the photo file is registered in MediaStore
				// instead.
				if (intent != null && intent.getData() != null) {
					chooserValue = intent.getData();
				} else {
					chooserValue = getCapturedImageUri();
				}
				Log.d(LOG_TAG, "Setting upload value file Uri to " + chooserValue);
				passUriToCallback(chooserValue);
			} else {
				Log.d(LOG_TAG, "Cancelling activity");
				// Answering with null releases the page's pending file input so it can open a
				// chooser again.
				if (legacyUploadValueCallback != null) {
					legacyUploadValueCallback.onReceiveValue(null);
				} else if (uploadValueCallback != null) {
					uploadValueCallback.onReceiveValue(null);
				}
			}
			// Both are cleared so a later result cannot reach a callback that has already been
			// answered.
			legacyUploadValueCallback = null;
			uploadValueCallback = null;
		}
	}

	private void passUriToCallback(Uri chooserValue) {
		// The legacy callback takes a single Uri, the newer one a one-element array; the guard in
		// onActivityResult keeps the exception branch from being reached from there.
		if (legacyUploadValueCallback != null) {
			legacyUploadValueCallback.onReceiveValue(chooserValue);
		} else if (uploadValueCallback != null) {
			uploadValueCallback.onReceiveValue(new Uri[]{chooserValue});
		} else {
			throw new IllegalStateException("Upload value callback must be set");
		}
	}

	private Uri getCapturedImageUri() {
		ContentValues values = new ContentValues();
		// The decoded file path goes in the DATA column, and insert returns the content Uri of the
		// new media row.
		values.put(MediaStore.Images.Media.DATA, Uri.decode(imageUri.getEncodedPath()));
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public void openStartPage() {
		webView.loadUrl(evterixUrlHelper.getPublicLogonPageUrlWithAppVersionParameters());
	}

	public void hideSplashScreen() {
		// Skipped while error is set, so the splash stays behind the error dialog.
		if (splashScreenIsShown && !error) {
			splashScreenDialog.dismiss();
		}
		hideLoadingSpinner();
	}

	public void hideLoadingSpinner() {
		loadingDialog.dismiss();
	}

	public void showLoadingSpinner() {
		loadingDialog.show();
	}

	public void displaySplashScreen() {
		// The spinner is reset first and shown on top of the splash only when there is no error.
		hideLoadingSpinner();
		splashScreenIsShown = true;
		splashScreenDialog.show();
		if (!error) {
			showLoadingSpinner();
		}
	}

	private void displayConfirmQuitDialog() {
		new AlertDialog.Builder(MainActivity.this).setTitle(R.string.confirm_quit)
				.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Log.d(LOG_TAG, "Quitting");
						quitApplication();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	@Override
	public void onBackPressed() {
		// Back quits at once on the public logon page, asks first on the welcome page, and
		// otherwise steps back in WebView history.
		if (evterixUrlHelper.isPublicLogonPageUrl(webView.getUrl())) {
			quitApplication();
		} else if (evterixUrlHelper.isWelcomePage(webView.getUrl())) {
			displayConfirmQuitDialog();
		} else {
			webView.goBack();
		}
	}

	public void javaScriptInterfaceLogoff(final String logoffUrl) {
		// The call may come from a thread other than the UI thread, and WebView must be used on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(logoffUrl);
			}
		});
	}

	/**
	 * The last path segment is taken after removing any jsessionid suffix, so
	 * "/x/report.pdf;jsessionid=A1" yields "report.pdf". The session id is re-added in
	 * downloadFile for evterix urls.
	 */
	public void downloadFile(String url) {
		// url might have jsessionid at the end, this will remove it, giving usual filename
		// we add jsessionid later manually
		downloadFile(url, Uri.parse(EvterixUrlHelper.cleanupJsessionidFromUrl(url)).getLastPathSegment());
	}

	public void downloadFile(String url, String fileName) {
		Log.d(LOG_TAG, "Starting download for " + url);
		// Reduced to a bare, non-empty name before it is used as the destination.
		fileName = toDownloadFileName(fileName);
		// The DownloadManager runs outside WebView's cookie store, so the session is carried in
		// the url for evterix urls only.
		if (evterixUrlHelper.isEvterixUrl(url)) {
			url = addJsessionIdToUrl(url);
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Allow the media to recognise the file type from a normal extension.
			request.allowScanningByMediaScanner();
			// The notification stays visible after the download completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		Toast.makeText(MainActivity.this, getString(R.string.download_started) + " (" + fileName + ")",
				Toast.LENGTH_LONG).show();
		// Saved under the public Downloads directory with fileName.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		downloadManager.enqueue(request);
	}

	private String toDownloadFileName(String fileName) {
		// Backslashes become slashes so getName drops Windows- and Unix-style folders alike:
		// "..\docs\a.pdf" gives "a.pdf"; null, blank, "." and ".." fall back to a generated name.
		String name = fileName == null ? "" : new File(fileName.replace('\\', '/')).getName().trim();
		if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			return generateTempImageFilename();
		}
		return name;
	}

	private String addJsessionIdToUrl(String url) {
		String cookies = cookieManager.getCookie(url);

		// With no cookies for the url, it is returned unchanged.
		if (cookies != null) {
			String jsessionid = null;
			String[] cookiesSplitted = cookies.split(";");
			for (String cookie : cookiesSplitted) {
				// cookies after the first one start with a space
				String trimmedCookie = cookie.trim();
				if (trimmedCookie.startsWith("JSESSIONID=")) {
					// Text after the first "=" is taken, and a later JSESSIONID overwrites an
					// earlier one: "a=1; JSESSIONID=XYZ" gives "XYZ".
					jsessionid = trimmedCookie.split("=")[1];
				}
			}
			// The id is inserted as a path parameter before the query: "/f?id=2" becomes
			// "/f;jsessionid=XYZ?id=2"; quoteReplacement keeps "$" or "\" in the id from being
			// read as group references.
			if (url.contains("?")) {
				url = url.replaceFirst("\\?", Matcher.quoteReplacement(";jsessionid=" + jsessionid + "?"));
			} else {
				url = url + ";jsessionid=" + jsessionid;
			}
		}
		return url;
	}

	public void handleConnectivityError(String errorUrl) {
		Log.d(LOG_TAG, "Handling connectivity error " + errorUrl);
		// Set before displaySplashScreen so that call starts no spinner.
		error = true;
		this.errorUrl = errorUrl;
		displaySplashScreen();
		hideLoadingSpinner();
		// The dialog is not cancelable, so the user must refresh or quit.
		makeAndShowErrorDialogBox(getString(R.string.no_connection_dialog_title));
	}

	public void handleNoBankId() {
		// Built on the calling thread but shown on the UI thread; OK returns to the start page.
		final AlertDialog noBankIdDialogBox = new
				AlertDialog.Builder(MainActivity.this)
				.setMessage(R.string.bank_id_app_not_found)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStartPage();
					}
				})
				.create();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				noBankIdDialogBox.show();
			}
		});
	}

	private void makeAndShowErrorDialogBox(String msg) {
		AlertDialog errorDialogBox = new AlertDialog.Builder(MainActivity.this)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(R.string.no_connection_button_text_refresh, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cleared before reloading so the next hideSplashScreen can dismiss the
						// splash.
						error = false;
						handleRetry();
					}
				})
				.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						quitApplication();
					}
				})
				.create();
		errorDialogBox.show();
	}

	private void quitApplication() {
		finish();
		// After finish, the whole process is killed, ending everything else running in it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void handleRetry() {
		Log.d(LOG_TAG, "Retrying url ");
		webView.loadUrl(errorUrl);
	}

	@Override
	public void update(Observable observable, Object data) {
		// setStatusBarColor exists only from Lollipop, so older versions ignore updates; the work
		// is posted to the UI thread because window changes must be made there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			runOnUiThread(new Runnable() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void run() {
					getWindow().setStatusBarColor(statusBarColorHolder.getAndroidStatusBarColor());
					loadingDialog.getWindow().setStatusBarColor(statusBarColorHolder.getAndroidStatusBarColor());
					splashScreenDialog.getWindow().setStatusBarColor(statusBarColorHolder.getAndroidStatusBarColor());
				}
			});
		}
	}

	/**
	 * This setter and the three like it are called by RoboGuice during injection in
	 * super.onCreate, before evterixUrlHelper.init and setupView use the fields.
	 */
	@SuppressWarnings("UnusedDeclaration")
	@Inject
	public void setEvterixUrlHelper(EvterixUrlHelper evterixUrlHelper) {
		this.evterixUrlHelper = evterixUrlHelper;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Inject
	public void setAutoLogonService(AutoLogonService autoLogonService) {
		this.autoLogonService = autoLogonService;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Inject
	public void setLanguageService(LanguageService languageService) {
		this.languageService = languageService;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Inject
	public void setEvterixWebViewClient(EvterixWebViewClient evterixWebViewClient) {
		this.evterixWebViewClient = evterixWebViewClient;
	}

	/**
	 * Replaces the WebView injected from the layout.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@SuppressWarnings("UnusedDeclaration")
	public WebView getWebView() {
		return this.webView;
	}
}
