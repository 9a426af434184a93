/*
 * Bridges the page's JavaScript to the app. The annotated methods are callable from the page and
 * forward the status bar color to the holder, the logoff redirect to the activity and the language
 * choice to the language service. Calls arrive on the WebView's JavaScript bridge thread rather
 * than the UI thread, so the forwarded work runs there.
 */
package com.evterix.mobileapp.template;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evterix.mobileapp.authentication.AutoLogonService;
import com.evterix.mobileapp.common.Language;
import com.evterix.mobileapp.common.LanguageService;
import com.evterix.mobileapp.common.StatusBarColorHolder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class JavaScriptInterface
{

    private MainActivity mainActivity;

    @Inject
    private LanguageService languageService;

    @Inject
    private StatusBarColorHolder statusBarColorHolder;

    @Inject
    private AutoLogonService autoLogonService;

    @JavascriptInterface
    public void setStatusBarColor (String color)
    {
        statusBarColorHolder.setStatusBarColor (color);
    }

    /**
     * @deprecated no longer does anything; kept as part of the javascript api.
     */
    @JavascriptInterface
    @Deprecated
    public void proposeCredentials (String username, String password, String onlyUpdateExisting)
    {

    }

    /**
     * @deprecated no longer does anything; kept as part of the javascript api.
     */
    @JavascriptInterface
    @Deprecated
    public void clearStoredCredentials ()
    {

    }

    @JavascriptInterface
    public void logoff (String redirectLogonPageUrl)
    {
        mainActivity.javaScriptInterfaceLogoff (redirectLogonPageUrl);
    }

    @JavascriptInterface
    public void changeLanguage (String langId)
    {
        // An unknown or null id becomes DEFAULT, which is then stored and applied like any other
        // language; a repeat of the current language is ignored by the service.
        languageService.changeLanguage (Language.getLanguageById (langId));
    }

    @Inject
    public void setMainActivity (Activity mainActivity)
    {
        // The cast requires the injected activity to be a MainActivity.
        this.mainActivity = (MainActivity) mainActivity;
    }

    @Inject
    public void setAutoLogonService (AutoLogonService autoLogonService)
    {
        this.autoLogonService = autoLogonService;
    }

    @Inject
    public void setLanguageService (LanguageService languageService)
    {
        this.languageService = languageService;
    }
}
