package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;
import android.content.Intent;

public class IntentUtils {

    public IntentUtils(Activity activity) {
    }

    /**
     * Nothing starts an activity through IntentUtils: no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
