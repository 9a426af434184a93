/*
 * Lets an activity or dialog window draw its own system bar backgrounds on Lollipop and later;
 * older Android versions leave the window unchanged.
 */
package com.evterix.mobileapp.common;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

/**
 * Helper to perform specific setup for application's activities.
 */
public class ActivitySetupHelper
{

    public static void setWindowStyle(Window activityWindow)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activityWindow.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

}
