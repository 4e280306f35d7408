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
    private static final String BASE_URL = "base_url";
    private static final String EXTENSION = "extension";
    private static boolean animationLeft = true;

    @RootContext
    protected Context context;

    private SharedPreferences preferences() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void setBaseUrl(String baseUrl) {
        preferences().edit().putString(BASE_URL, baseUrl).apply();
    }

    public String getBaseUrl() {
        return preferences().getString(BASE_URL, "");
    }

    public void setExtension(String extension) {
        preferences().edit().putString(EXTENSION, extension).apply();
    }

    public String getExtension() {
        return preferences().getString(EXTENSION, "");
    }

    /**
     * True while going deeper: a new list comes in from the right and the old one leaves left.
     */
    public static void setAnimationLeft(boolean left) {
        animationLeft = left;
    }

    public static boolean isAnimationLeft() {
        return animationLeft;
    }
}
