/*
 * Provides a single shared, spinner-styled dialog that, when first created, lets its window draw
 * system bar backgrounds and then inflates the loading layout as its content; showing and hiding
 * are left to callers.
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
 * Loading dialog to be shown while a page is loaded.
 */
@Singleton
public class LoadingDialog extends Dialog
{

    @Inject
    public LoadingDialog (Context context)
    {
        super (context, R.style.SpinnerDialog);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        ActivitySetupHelper.setWindowStyle (getWindow ());

        View view = getLayoutInflater ().inflate (R.layout.loading_dialog, null);
        setContentView (view);
    }
}
