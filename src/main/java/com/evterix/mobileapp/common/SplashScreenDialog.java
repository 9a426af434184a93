/*
 * Provides a single shared, spinner-styled dialog that, when first created, lets its window draw
 * system bar backgrounds and then inflates the splash screen layout as its content; showing and
 * hiding are left to callers.
 */
package com.evterix.mobileapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evterix.mobileapp.max.R;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Splash screen dialog to be shown while the initial url is loaded.
 */
@Singleton
public class SplashScreenDialog extends Dialog
{

    @Inject
    public SplashScreenDialog (Context context)
    {
        super (context, R.style.SpinnerDialog);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        ActivitySetupHelper.setWindowStyle (getWindow ());

        View view = getLayoutInflater ().inflate (R.layout.splash_screen, null);
        setContentView (view);
    }
}
