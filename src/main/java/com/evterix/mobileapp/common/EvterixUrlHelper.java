/*
 * Classifies and builds the app's URLs from a base URL, a site path and a site identifier,
 * supplied by resource injection or by the four-argument constructor. init must run once those are
 * set and before any logon-page method, since it fills the identifier into the path and builds the
 * version query. Host checks parse the input through toUrlSafe, which logs and returns null for
 * malformed text.
 */
package com.evterix.mobileapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.evterix.mobileapp.max.R;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import roboguice.inject.InjectResource;

/**
 * Helper for transforming and validating Evterix URLs.
 */
@Singleton
public class EvterixUrlHelper
{

    private static final String LOG_TAG = EvterixUrlHelper.class.getSimpleName ();

    public static final String BANKID_PROVIDER_DOMAIN = "funktionstjanster.se";

    @Inject
    private Context context;

    private String appVersionParameters;

    @InjectResource (R.string.fps_base_url)
    private String fpsBaseUrl;

    @InjectResource (R.string.public_site_path)
    private String publicSitePath;

    @InjectResource (R.string.public_site_identifier)
    private String publicSiteIdentifier;

    public EvterixUrlHelper ()
    {

    }

    public EvterixUrlHelper (Context context, String fpsBaseUrl, String publicSitePath, String publicSiteIdentifier)
    {
        this.context = context;
        this.fpsBaseUrl = fpsBaseUrl;
        this.publicSitePath = publicSitePath;
        this.publicSiteIdentifier = publicSiteIdentifier;
    }

    public String getPublicLogonPageUrlWithAppVersionParameters ()
    {
        return getPublicLogonPageUrl () + "?" + appVersionParameters;
    }

    private void buildAppVersionParametersString ()
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = context.getPackageManager ().getPackageInfo (context.getPackageName (), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            //ignore
        }

        // The version is empty when the package lookup failed, giving e.g.
        // "mobileAppVersion=app_android_&publicSiteIdentifier=abc&deviceLanguage=sv"; otherwise
        // the installed versionName follows the prefix.
        appVersionParameters = "mobileAppVersion=app_android_" + (pInfo != null ? pInfo.versionName : "")
                + "&publicSiteIdentifier=" + publicSiteIdentifier + "&deviceLanguage=" + Locale.getDefault ().getLanguage ();

    }

    public boolean isPublicLogonPageUrl (String url)
    {
        return url.startsWith (fpsBaseUrl + publicSitePath);
    }

    public boolean isEvterixUrl (String stringUrl)
    {

        URL url = toUrlSafe (stringUrl);
        // Exact host equality: a subdomain of the base host or a malformed input URL gives false,
        // and scheme and port are not compared.
        return url != null && url.getHost ().equals (toUrlSafe (fpsBaseUrl).getHost ());
    }

    public String getPublicLogonPageUrl ()
    {
        return fpsBaseUrl + publicSitePath;
    }

    private static URL toUrlSafe (String url)
    {
        URL _url = null;
        try
        {
            _url = new URL (url);
        }
        catch (MalformedURLException e)
        {
            Log.w (LOG_TAG, "Error transforming url " + url, e);
        }
        return _url;
    }

    public static String cleanupJsessionidFromUrl (String url)
    {
        // Removes only a trailing ";jsessionid=" with an alphanumeric id, e.g.
        // "/doc.pdf;jsessionid=AB12" becomes "/doc.pdf"; an id with other characters, or one not
        // at the end, leaves the URL unchanged.
        return url.replaceFirst (";jsessionid=[A-Za-z0-9]{1,}$", "");
    }

    public boolean isHtmlUrl (String url)
    {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl (cleanupJsessionidFromUrl (url));
        String mimeType = MimeTypeMap.getSingleton ().getMimeTypeFromExtension (fileExtension);

        // An unknown or missing extension yields a null type and counts as HTML, so only URLs
        // whose extension maps to another type, such as pdf, are treated as files.
        return mimeType == null
                || mimeType.startsWith ("text/html")
                || mimeType.startsWith ("text/xhtml");

    }

    public void init ()
    {
        buildAppVersionParametersString ();
        // Fills the identifier into the path template, e.g. "/site/%s/" with "abc" becomes
        // "/site/abc/"; the logon-page methods read this formatted value.
        publicSitePath = String.format (publicSitePath, publicSiteIdentifier);
    }

    /**
     * Is the url a evterix welcome page?
     * @param url the url to check
     * @return true if url is a welcome page.
     */
    public boolean isWelcomePage (String url)
    {
        return isEvterixUrl (url) && (url.contains ("welcome.do") || url.contains ("beforeWelcome.do"));
    }

    public boolean isBankIdServiceProviderUrl (String stringUrl)
    {
        URL url = toUrlSafe (stringUrl);
        if (url == null)
        {
            return false;
        }
        String host = url.getHost ();
        // The leading dot stops a host that merely ends in the same letters, such as "x" +
        // BANKID_PROVIDER_DOMAIN, from matching, while any real subdomain does.
        return host.equals (BANKID_PROVIDER_DOMAIN) || host.endsWith ("." + BANKID_PROVIDER_DOMAIN);
    }

    public boolean isBankIdUrl (String stringUrl)
    {
        return stringUrl != null && stringUrl.toLowerCase ().startsWith ("bankid://");
    }
}
