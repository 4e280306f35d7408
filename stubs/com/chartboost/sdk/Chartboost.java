/*
 * Stand-in for the Chartboost ad SDK, with no ad network behind it: a cached interstitial shows
 * as a plain dialog over the activity that Chartboost runs in, and back closes it first.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    private static String cached;
    private static Activity activity;
    private static Dialog interstitial;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // The app ID and signature are ignored here, whereas the Chartboost SDK uses them to
        // identify the app to its ad service.
        close();
        cached = null;
        Chartboost.activity = activity;
    }

    public static void setLoggingLevel(CBLogging.Level level) {}

    public static void cacheInterstitial(String location) {
        cached = location;
    }

    public static void showInterstitial(String location) {
        if (activity != null && location.equals(cached)) {
            cached = null;
            TextView ad = new TextView(activity);
            ad.setId(android.R.id.message);
            ad.setText("Interstitial ad: " + location);
            interstitial = new Dialog(activity);
            interstitial.setContentView(ad);
            interstitial.show();
        }
    }

    public static boolean onBackPressed() {
        if (interstitial == null || !interstitial.isShowing()) {
            return false;
        }
        close();
        return true;
    }

    private static void close() {
        if (interstitial != null) {
            interstitial.dismiss();
            interstitial = null;
        }
    }

    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {
        close();
        Chartboost.activity = null;
    }
}
