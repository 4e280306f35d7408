package com.lordefen.ringtoneunlimited;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start under Robolectric: Play services' package, the Play Store's billing
 * service, time passing; and reading the list on screen.
 */
public final class Host {

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * A billing stand-in selling the SKUs of strings.xml and the catalog's bundle, owning nothing.
     */
    public static PlayStoreBillingService store() {
        return new PlayStoreBillingService(RuntimeEnvironment.getApplication())
                .product("full_version", "2.99 USD", "USD")
                .product("no_ads_version", "0.99 USD", "USD")
                .product("premium_bundle", "0.99 USD", "USD");
    }

    public static void bind(PlayStoreBillingService store) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /**
     * Lets background work end and the main thread run what it posted, animations included.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static ListView list(Activity activity) {
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    /**
     * The rows of the list on screen, each its name and the price it shows, if any.
     */
    public static List<String> rows(Activity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add((((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText()).trim());
        }
        return rows;
    }
}
