/*
 * Reports whether Google Play services is usable and whether an active network is connected; the
 * network check goes through the static App instance.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lordefen.ringtoneunlimited.app.App;

public class EnvUtils {

    public static boolean checkPlayServices(Activity activity) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0; // ConnectionResult.SUCCESS
    }

    public static boolean isNetworkConnected() {
        // Depends on App.getApp, so it works only after the Application's onCreate has run.
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
