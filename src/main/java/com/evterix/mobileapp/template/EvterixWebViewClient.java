/*
 * Routes web view navigations. Mail links become an email intent, bankid links launch the BankID
 * package, and URLs outside the app's host and the provider domain go to ExternalBrowserActivity;
 * the rest load in place. When a page starts, the client shows the splash screen for the public
 * logon page or a spinner for HTML, and otherwise stops the load and hands the URL to a download.
 * When a page finishes, it persists cookies and hides the splash. Each branch calls back into the
 * injected MainActivity, which must be set before any callback fires.
 */
package com.evterix.mobileapp.template;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterix.mobileapp.common.EvterixUrlHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * A web view client for application's webView. Decides if url should be opened
 * in-app in webView or it should be processed differently (open external browser
 * or downloaded).
 */
@Singleton
public class EvterixWebViewClient extends WebViewClient
{
    public static final String BANK_ID_PACKAGE = "com.bankid.bus";
    private static final String LOG_TAG = EvterixWebViewClient.class.getSimpleName ();

    private MainActivity mainActivity;

    @Inject
    private EvterixUrlHelper evterixUrlHelper;

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url)
    {
        Log.d (LOG_TAG, "shouldOverrideUrlLoading: " + url);
        // Returning true makes the WebView drop the navigation because it was handled here; false
        // lets it load normally.
        boolean shouldSkipWebViewLoad = false;

        if (url.startsWith ("mailto:"))
        {
            processMailtoUrl (url);
            view.reload ();

            shouldSkipWebViewLoad = true;
        }
        else if (evterixUrlHelper.isBankIdUrl (url))
        {
            //bank id app
            processBankIdApp (url);
            shouldSkipWebViewLoad = true;
        }
        else if (!shouldOpenUrlInternally (url))
        {
            openExternalBrowser (url);
            shouldSkipWebViewLoad = true;
        }

        return shouldSkipWebViewLoad;
    }

    private boolean shouldOpenUrlInternally (String url)
    {
        // Only Evterix hosts and the BankID provider stay in-app; everything else goes to the
        // external browser activity.
        return evterixUrlHelper.isEvterixUrl (url) || evterixUrlHelper.isBankIdServiceProviderUrl (url);
    }

    private void openExternalBrowser (String url)
    {
        Intent intent = new Intent (mainActivity, ExternalBrowserActivity.class);
        intent.putExtra ("url", url);
        // An ExternalBrowserActivity already in the task is brought to the front instead of
        // stacking a new one, and this intent with its url extra is delivered to that instance.
        intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivity.startActivity(intent);
    }

    private void processMailtoUrl (String url)
    {
        // The address comes before any "?"; the link's subject and body go to their own extras.
        MailTo email = MailTo.parse (url);

        Intent emailIntent = new Intent (Intent.ACTION_SEND);
        emailIntent.setType ("text/plain");
        emailIntent.putExtra (Intent.EXTRA_EMAIL, new String[] {
                email.getTo ()
        });
        emailIntent.putExtra (Intent.EXTRA_SUBJECT, email.getSubject ());
        emailIntent.putExtra (Intent.EXTRA_TEXT, email.getBody ());
        mainActivity.startActivity (emailIntent);
    }

    private void processBankIdApp (String url)
    {
        try
        {
            Log.d (LOG_TAG, "Starting bankId: " + url);

            Intent intent = new Intent ();
            // Restricting the intent to BANK_ID_PACKAGE means no other app can answer it; when
            // that package is not installed, startActivity throws ActivityNotFoundException and
            // the activity's fallback runs.
            intent.setPackage (BANK_ID_PACKAGE);
            intent.setAction (Intent.ACTION_VIEW);
            intent.setData (Uri.parse (url));
            mainActivity.startActivity (intent);
        }
        catch (ActivityNotFoundException e)
        {
            mainActivity.handleNoBankId ();
        }
    }

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon)
    {
        Log.d (LOG_TAG, "onPageStarted: " + url);


        // The logon-page check takes precedence over the HTML check, and it is skipped while the
        // app is being torn down, so no splash appears then.
        if (evterixUrlHelper.isPublicLogonPageUrl (url) && !mainActivity.isDestroyingApp ())
        {
            mainActivity.displaySplashScreen ();
        }
        else if (evterixUrlHelper.isHtmlUrl (url))
        {
            mainActivity.showLoadingSpinner ();
        }
        else
        {
            // Non-HTML URLs are stopped in the web view and fetched by the activity's download
            // instead.
            view.stopLoading ();
            mainActivity.downloadFile (url);
        }
    }

    @Override
    public void onPageFinished (WebView view, String url)
    {
        Log.d (LOG_TAG, "onPageFinished: " + url);
        // Cookies are written to storage after each page so the session outlives the process;
        // CookieManager.flush exists only from Lollipop, so older versions use
        // CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance ().flush ();
        }
        else
        {
            CookieSyncManager.getInstance ().sync ();
        }
        mainActivity.hideSplashScreen ();
    }

    @Override
    public void onReceivedError (WebView webView, int errorCode, String description, String failingUrl)
    {
        // This legacy callback is also reached on newer devices, because the request-based
        // overload below passes main-frame errors to it through super.
        webView.stopLoading ();
        Log.d (LOG_TAG, "Error processing url: " + failingUrl + ", Error code: " + errorCode + " (" + description + ")");
        mainActivity.handleConnectivityError (failingUrl);
    }

    @TargetApi (Build.VERSION_CODES.M)
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
    {
        Log.d (LOG_TAG, "Error processing url: " + view.getUrl() + ", originalUrl: " + view.getOriginalUrl() + ". Error code: " + error.getErrorCode() + " (" + error.getDescription() + ")");
        Log.d (LOG_TAG, "onReceivedError request headers: " + request.getRequestHeaders());

        // The base implementation forwards main-frame errors to the legacy overload above, so only
        // those reach the connectivity handling; subresource errors are just logged.
        super.onReceivedError(view, request, error);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        Log.d (LOG_TAG, "Error processing url: " + view.getUrl() + ", originalUrl: " + view.getOriginalUrl() + ". Error code: " + errorResponse.getStatusCode() + " (" + errorResponse.getData() + ")");
        Log.d (LOG_TAG, "onReceivedHttpError response headers: " + errorResponse.getResponseHeaders());

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Inject
    public void setMainActivity (Activity mainActivity)
    {
        // The cast requires the injected activity to be a MainActivity; any other activity throws
        // ClassCastException here.
        this.mainActivity = (MainActivity) mainActivity;
    }

    @Inject
    public void setEvterixUrlHelper (EvterixUrlHelper evterixUrlHelper)
    {
        this.evterixUrlHelper = evterixUrlHelper;
    }
}
