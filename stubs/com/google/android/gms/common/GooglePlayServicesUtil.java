/*
 * Stand-in for Play services' availability check, a device service: Play services are available
 * when their package is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0; // SUCCESS
        } catch (PackageManager.NameNotFoundException e) {
            return 1; // SERVICE_MISSING
        }
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
