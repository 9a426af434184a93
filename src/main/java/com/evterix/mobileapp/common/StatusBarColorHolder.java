/*
 * Holds the status bar color both as its string form and as the parsed Android color int, starting
 * at black. Each accepted change is pushed to registered observers through java.util.Observable.
 */
package com.evterix.mobileapp.common;

import android.graphics.Color;
import android.util.Log;

import com.google.inject.Singleton;

import java.util.Observable;
import java.util.Observer;

/**
 * Stores status bar color for the application.
 */
@Singleton
public class StatusBarColorHolder extends Observable
{
    private static final String LOG_TAG = StatusBarColorHolder.class.getSimpleName ();

    private String statusBarColor;

    private int parsedStatusBarColor;

    private static final String DEFAULT_STATUS_BAR_COLOR = "#000000";

    public int getAndroidStatusBarColor ()
    {
        return parsedStatusBarColor;
    }

    public StatusBarColorHolder ()
    {
        statusBarColor = DEFAULT_STATUS_BAR_COLOR;
        parsedStatusBarColor = Color.parseColor (statusBarColor);
    }

    /**
     * Adds observer addressed for the status bar. And immediately notifies it about
     * the current color.
     * @param observer the observer to be added.
     */
    @Override
    public void addObserver (Observer observer)
    {
        super.addObserver (observer);
        // Pushes the current color to the new observer at once, with a null argument, so it need
        // not wait for the next change.
        observer.update (this, null);
    }

    public void setStatusBarColor (String statusBarColor)
    {
        try
        {
            // Parsing comes first, so an invalid string throws before any field changes and the
            // previous color stays in place.
            int parsedColor = Color.parseColor (statusBarColor);

            this.statusBarColor = statusBarColor;
            this.parsedStatusBarColor = parsedColor;

            // Without setChanged, notifyObservers does nothing; the flag is set on every accepted
            // call, even when the color is unchanged.
            setChanged ();
            super.notifyObservers ();
        }
        catch (IllegalArgumentException e)
        {
            Log.w (LOG_TAG, "Cannot parse color " + statusBarColor, e);
        }
    }

    public String getStatusBarColor ()
    {
        return statusBarColor;
    }
}
