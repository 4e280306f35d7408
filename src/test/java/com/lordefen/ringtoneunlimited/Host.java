/*
 * Prepares what MainActivity needs from its surroundings under Robolectric: an installed Play
 * services package, a PlayStoreBillingService answering the billing bind intent, and real and
 * looper time for billing threads to finish. start uses all three, then prints the title, the
 * rows, the banner, the visible menu items and the showing dialogs. ActivitiesTest reuses the
 * static helpers, calling installPlayServices and bind before the activity is built and settle
 * after each step.
 */
package com.lordefen.ringtoneunlimited;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;
import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.activities.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part (Play services, the billing service, time passing) and the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    @Test
    public void start() {
        installPlayServices();
        // The binding must be registered before the activity is created, because the bind intent
        // is matched at the moment the bind happens.
        bind(store());
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        settle();
        System.out.println("\nTitle: " + activity.getTitle() + "\n  " + String.join("\n  ", rows(activity)));
        if (activity.findViewById(R.id.adView).isShown()) System.out.println("Banner: Ad");
        Menu menu = activity.getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Sells the SKUs of strings.xml and the catalog's bundle. */
    public static PlayStoreBillingService store() {
        // These prices are what the rows display; for example, premium_bundle at 0.99 USD gives
        // the root row Premium 0.99 USD.
        return new PlayStoreBillingService(RuntimeEnvironment.getApplication()).product("full_version", "2.99 USD", "USD")
                .product("no_ads_version", "0.99 USD", "USD").product("premium_bundle", "0.99 USD", "USD");
    }

    public static void bind(PlayStoreBillingService store) {
        // Uses the same action and package as IabHelper.startSetup, so that bind reaches this
        // store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /** Lets billing threads end and the main thread run what they post. */
    public static void settle() {
        // Twenty rounds, each a real 10 ms sleep for worker threads and then 30 ms of main-looper
        // time to run what they posted; chains of posts deeper than twenty rounds would stay
        // pending.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    public static ListView list(Activity activity) {
        // Assumes the fragment in R.id.container is a ListFragment; the cast fails if another kind
        // of screen is showing.
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    /** Each row's name and price, if shown. */
    public static List<String> rows(Activity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Only rows that are laid out are children, so entries scrolled off screen are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // trim removes the trailing space when the price line is empty, giving Classic rather
            // than Classic followed by a space.
            rows.add((((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText()).trim());
        }
        return rows;
    }
}
