/*
 * onCreate stores the running Application in a static field, and a single static MediaPlayer is
 * shared by every caller, so starting a ringtone always releases the previous one first.
 */
package com.lordefen.ringtoneunlimited.app;

import android.app.Application;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Application: gives static access to itself and owns the one ringtone player.
 */
public class App extends Application {
    private static App app;
    private static MediaPlayer player;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * Streams a ringtone, stopping the one before.
     */
    public void play(String url) {
        releasePlayer();
        player = new MediaPlayer();
        // Playback starts from the prepared callback, so play returns before any audio has loaded.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("App", "Can't play " + url, e);
            // Releases the half-set-up player, so the static field never keeps a player whose
            // source failed.
            releasePlayer();
        }
    }

    public static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
