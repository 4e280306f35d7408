package com.lordefen.ringtoneunlimited;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.activities.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users do, in Robolectric as the host, and prints what the screen shows.
 * Run by the README's start command; the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Host.installPlayServices();
        Host.bind(Host.store());
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Host.settle();
        StringBuilder screen = new StringBuilder("\nTitle: " + activity.getTitle() + "\nList:\n");
        for (String row : Host.rows(activity)) {
            screen.append("  ").append(row).append('\n');
        }
        screen.append(activity.findViewById(R.id.adView).isShown() ? "Banner: Ad\n" : "");
        Menu menu = activity.getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            screen.append(menu.getItem(i).isVisible() ? "Menu: " + menu.getItem(i).getTitle() + '\n' : "");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
                screen.append("Dialog: ").append(dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage()
                        : ((TextView) content.getChildAt(0)).getText()).append('\n');
            }
        }
        System.out.println(screen);
    }
}
