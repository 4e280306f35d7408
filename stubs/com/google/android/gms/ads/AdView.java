/*
 * Stand-in for AdMob's banner view, with no ad network behind it: a loaded banner shows a plain
 * placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setBackgroundColor(0xFFFFE082);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
