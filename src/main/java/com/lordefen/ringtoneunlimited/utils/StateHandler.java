package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs UI work at once while the activity is resumed, else keeps it until the next resume.
 */
public class StateHandler {
    private final List<Runnable> queue = new ArrayList<>();
    private boolean resumed;

    public void run(Runnable runnable) {
        if (resumed) {
            runnable.run();
        } else {
            queue.add(runnable);
        }
    }

    public void pause() {
        resumed = false;
    }

    public void resume(Activity activity) {
        resumed = true;
        while (!queue.isEmpty()) {
            activity.runOnUiThread(queue.remove(0));
        }
    }
}
