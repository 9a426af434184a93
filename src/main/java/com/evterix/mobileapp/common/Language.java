/*
 * Maps the language codes sent by the web content to the Locale applied to app resources. Some
 * codes share a locale: "sv-gbg" uses the Swedish one, "nl-informal" the Dutch one, and "eu" the
 * Spanish one.
 */
package com.evterix.mobileapp.common;

import java.util.Locale;

/**
 * List of supported languages for the application.
 */
public enum Language
{

    SWEDISH ("sv", new Locale ("sv")),
    DUTCH ("nl", new Locale ("nl")),
    ENGLISH ("en", new Locale ("en")),
    FINISH ("fi", new Locale ("fi")),
    DANISH ("da", new Locale ("da")),
    GOTEBORGISH ("sv-gbg", new Locale ("sv")),
    SPANISH ("es", new Locale ("es")),
    NORWEGIAN ("no", new Locale ("no")),
    DEUTSCH ("de", new Locale ("de")),
    DUTCH_INFORMAL ("nl-informal", new Locale ("nl")),
    CATALAN("ca", new Locale("ca")),
    BASQUE("eu", new Locale("es")),
    DEFAULT ("", new Locale(""));


    private final String languageCode;
    private final Locale locale;

    Language (String languageCode, Locale locale)
    {
        this.languageCode = languageCode;
        this.locale = locale;
    }

    public String getLanguageCode ()
    {
        return languageCode;
    }

    public Locale getLocale ()
    {
        return locale;
    }

    public static Language getLanguageById (String languageId)
    {
        // Case-sensitive linear match on the code; the codes are distinct, so at most one entry
        // matches, and a null or unknown id falls through to DEFAULT.
        for (Language language : Language.values ())
        {
            if (language.languageCode.equals (languageId))
            {
                return language;
            }
        }
        return DEFAULT;
    }

}
