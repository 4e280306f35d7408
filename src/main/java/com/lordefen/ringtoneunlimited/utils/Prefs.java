package com.lordefen.ringtoneunlimited.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The catalog's base URL and extension, kept in SharedPreferences, and the direction lists slide.
 */
@EBean
public class Prefs {
    private static boolean animationLeft = true;

    @RootContext
    protected Context context;

    private SharedPreferences preferences() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void setBaseUrl(String baseUrl) {
        preferences().edit().putString("base_url", baseUrl).apply();
    }

    public String getBaseUrl() {
        return preferences().getString("base_url", "");
    }

    public void setExtension(String extension) {
        preferences().edit().putString("extension", extension).apply();
    }

    public String getExtension() {
        return preferences().getString("extension", "");
    }

    /**
     * True while going deeper: lists slide in from the right.
     */
    public static void setAnimationLeft(boolean left) {
        animationLeft = left;
    }

    public static boolean isAnimationLeft() {
        return animationLeft;
    }
}
