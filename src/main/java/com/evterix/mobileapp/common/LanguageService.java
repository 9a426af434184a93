package com.evterix.mobileapp.common;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Stores and applies language to the application.
 */
@Singleton
public class LanguageService
{

    private static final String LOG_TAG = LanguageService.class.getSimpleName ();

    private static final String LANGUAGE_KEY = "language";

    @Inject
    private SharedPreferences sharedPreferences;

    private Resources resources;

    private Language currentLanguage;

    @Inject
    public void setSharedPreferences (SharedPreferences sharedPreferences)
    {
        this.sharedPreferences = sharedPreferences;
    }

    @Inject
    public void setResources (Resources resources)
    {
        this.resources = resources;
    }

    /**
     * Change language of the application. Stores language preference and applies
     * the new locale to the resources. If the language is the same as the current
     * language, nothing is done.
     * @param language the language
     */
    public void changeLanguage (Language language)
    {
        // Identity comparison is enough because enum constants are unique.
        if (language != currentLanguage)
        {
            Log.d (LOG_TAG, "Changing language from " + currentLanguage + " to " + language);

            // Saved first so the choice persists even if applying it fails.
            saveLanguagePreferences (language);

            applyLanguage (language);

            currentLanguage = language;
        }
    }

    private void saveLanguagePreferences (Language language)
    {
        // apply() writes asynchronously, so a crash right after may lose the value.
        sharedPreferences.edit ().putString (LANGUAGE_KEY, language.getLanguageCode ()).apply ();
    }

    /**
     * Mutates the shared Configuration in place and pushes it back; already inflated views keep
     * their old strings.
     */
    private void applyLanguage (Language language)
    {
        DisplayMetrics dm = resources.getDisplayMetrics ();
        Configuration conf = resources.getConfiguration ();
        conf.locale = language.getLocale ();
        resources.updateConfiguration (conf, dm);
    }

    /**
     * Applies stored language to the application.
     */
    public void applyPreferencesLanguage ()
    {
        // With nothing stored this gives DEFAULT, whose empty locale is applied.
        String preferencesLanguage = sharedPreferences.getString (LANGUAGE_KEY, "");
        Log.d (LOG_TAG, "Applying preferences language " + preferencesLanguage);
        currentLanguage = Language.getLanguageById (preferencesLanguage);

        applyLanguage (currentLanguage);
    }

    /**
     * Leaves currentLanguage and the applied locale unchanged until the next
     * applyPreferencesLanguage.
     */
    public void clearLanguageSetting ()
    {
        sharedPreferences.edit ().remove (LANGUAGE_KEY).apply ();
    }
}
