/*
 * Drives MainActivity and SplashActivity under Robolectric against a PlayStoreBillingService,
 * covering the catalog list, prices, purchases, ads, dialogs and playback. launch optionally
 * installs Play services and registers the store, swaps the AsyncTask executor used for catalog
 * loading, creates the activity and settles. The other helpers tap rows, read alerts and the
 * snackbar, and confirm purchases by feeding the store's buy result back as the activity result.
 * Each test instance gets a fresh store, so bought SKUs never carry over between tests.
 */
package com.lordefen.ringtoneunlimited.activities;

import static com.lordefen.ringtoneunlimited.Host.rows;
import static com.lordefen.ringtoneunlimited.Host.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;
import com.example.android.trivialdrivesample.util.Price;
import com.lordefen.ringtoneunlimited.Host;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.utils.AssetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * Root rows while premium_bundle is not owned: only the locked folder shows its price.
     */
    private static final List<String> ROOT = asList("Classic", "Nature", "Premium 0.99 USD");
    /**
     * The same rows once premium_bundle is owned, or when no prices are available.
     */
    private static final List<String> UNLOCKED = asList("Classic", "Nature", "Premium");
    /**
     * buy marks a SKU as owned and returns the result data the purchase screen would deliver.
     */
    private final PlayStoreBillingService store = Host.store();
    private MainActivity activity;

    /** catalogLoads runs the catalog's AsyncTask. */
    private void launch(boolean playServices, boolean billing, Executor catalogLoads) {
        if (playServices) Host.installPlayServices();
        if (billing) Host.bind(store);
        // Runnable::run loads the catalog inline, while a collecting executor holds the load until
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(catalogLoads);
        activity = Robolectric.setupActivity(MainActivity_.class);
        settle();
    }

    private void launch() {
        launch(true, true, Runnable::run);
    }

    private void tap(int position) {
        // The position is passed as the id too; the fragments read only the position.
        Host.list(activity).performItemClick(null, position, position);
        settle();
    }

    private boolean drawerOpen() {
        settle();
        // computeScroll between the two settles lets the drawer's slide finish before its state is
        // read.
        activity.drawerLayout.computeScroll();
        settle();
        return activity.drawerLayout.isDrawerOpen(Gravity.START);
    }

    private boolean interstitialShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any showing dialog that is not an AlertDialog counts as the interstitial.
        return dialog != null && !(dialog instanceof AlertDialog) && dialog.isShowing();
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The buyer confirms on the purchase screen; gives the snackbar's text. */
    private String confirmPurchase(String sku) {
        // The activity must start the purchase with request code 1001, the code passed back below
        // so that IabHelper.handleActivityResult accepts it.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Delivers RESULT_OK with the store's data, the path in which handleActivityResult parses
        // a Purchase.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, store.buy(sku));
        settle();
        return snackbar();
    }

    private String snackbar() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Whether buy-all, the banner and the drawer's ad item show. */
    private List<Boolean> offers() {
        // Order is buy-all menu item, ad banner, drawer ad item; for example, after buying
        // no_ads_version the list is true, false, false.
        return asList(activity.toolbar.getMenu().findItem(R.id.action_buy_all).isVisible(), activity.adView.isShown(),
                activity.findViewById(R.id.ad_item).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startShowsCatalogWithPricesAndAds() {
        launch();
        assertEquals(View.GONE, activity.progress.getVisibility());
        assertEquals("Ringtone Unlimited", activity.getTitle());
        assertEquals(ROOT, rows(activity));
        assertEquals(asList(true, true, true), offers());
        // The interstitial appears right after start while no-ads is not owned.
        assertTrue(interstitialShown());
    }

    /**
     * The shadow replaces AssetUtils so the catalog text is truncated JSON; the utils package must
     * be instrumented for the shadow to take effect.
     */
    @Config(shadows = BadCatalog.class, instrumentedPackages = "com.lordefen.ringtoneunlimited.utils")
    @Test
    public void badCatalogShowsErrorAndOkFinishes() {
        launch();
        assertEquals(activity.getString(R.string.alert_wrong_json), alert());
        // The alert is not cancelable, so the only way out is OK, which finishes the activity.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        ok();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns JSON that stops right after the catalog key, so parsing fails.
     */
    @Implements(AssetUtils.class)
    public static class BadCatalog {
        @Implementation
        public static String loadJsonFromAsset(Context context, String fileName) {
            return "{\"catalog\": ";
        }
    }

    @Test
    public void browseAndGoBack() {
        launch();
        // Row 1 at the root is Nature, a folder of sub-folders.
        tap(1);
        assertEquals("Nature", activity.getTitle());
        assertEquals(asList("Birds", "Sea"), rows(activity));
        // Progress 1 means the toolbar icon is drawn fully as the back arrow below the root.
        assertEquals(1f, ((DrawerArrowDrawable) activity.toolbar.getNavigationIcon()).getProgress(), 0f);
        tap(0);
        // After tapping Birds, the first back press closes the interstitial shown at start and
        // leaves the Robin list in place.
        activity.onBackPressed();
        assertFalse(interstitialShown());
        assertEquals(asList("Robin"), rows(activity));
        activity.onBackPressed();
        settle();
        assertEquals(asList("Birds", "Sea"), rows(activity));
        // Child 1 of the toolbar is used as its navigation button: below the root it returns to
        // the root list, and at the root it opens the drawer.
        activity.toolbar.getChildAt(1).performClick();
        settle();
        assertEquals(ROOT, rows(activity));
        activity.toolbar.getChildAt(1).performClick();
        assertTrue(drawerOpen());
        activity.onBackPressed();
        // Back with the drawer open only closes the drawer; at the root with the drawer closed,
        // back finishes the activity.
        assertFalse(drawerOpen() || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapPlaysRingtoneUntilDestroyed() {
        DataSource url = DataSource.toDataSource("https://ringtones.example.com/old_phone.mp3");
        // Registering media info for this URL lets the shadow player prepare it, with a duration
        // of 60000 ms.
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        // The first tap opens Classic and the second plays its first ringtone, which creates the
        // player checked below.
        tap(0);
        tap(0);
        assertEquals(url, shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Destroying the activity releases the shared player, leaving it in the END state.
        activity.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void lockedRowBuysItsBundle() {
        launch();
        // Opens Premium, whose ringtones all share the premium_bundle lock, so each row shows its
        // price.
        tap(2);
        assertEquals(asList("Gold 0.99 USD", "Silver 0.99 USD"), rows(activity));
        // A locked row starts the bundle's purchase screen instead of playing.
        tap(0);
        confirmPurchase("premium_bundle");
        // Once the bundle is bought the prices disappear, but the offers stay because only the
        // bundle was purchased.
        assertEquals(asList("Gold", "Silver"), rows(activity));
        assertEquals(asList(true, true, true), offers());
    }

    @Test
    public void buyNoAdsFromDrawerThenAllFromMenu() {
        launch();
        tap(1);
        activity.onBackPressed(); // closes the interstitial
        // The second back press returns from Nature to the root.
        activity.onBackPressed();
        activity.findViewById(R.id.ad_item).performClick();
        confirmPurchase("no_ads_version");
        // No-ads hides the banner and the drawer item but keeps buy-all.
        assertEquals(asList(true, false, false), offers());
        shadowOf(activity).clickMenuItem(R.id.action_buy_all);
        settle();
        // Buy-all first shows the upgrade message, and its OK starts the full_version purchase.
        assertEquals(activity.getString(R.string.upgrade_message), alert());
        ok();
        assertEquals(activity.getString(R.string.snackbar_successful_purchase), confirmPurchase("full_version"));
        // full_version hides all three offers and unlocks Premium.
        assertEquals(asList(false, false, false), offers());
        assertEquals(UNLOCKED, rows(activity));
    }

    @Test
    public void withoutPlayServicesStartGoesOnAndPurchasesStop() {
        launch(false, true, Runnable::run);
        // Missing Play services triggers an alert at start, but the catalog still loads after OK.
        assertTrue(alert().contains("Google Play services"));
        ok();
        assertEquals(ROOT, rows(activity));
        // Purchasing without Play services shows the alert again and opens no purchase screen.
        activity.purchaseItem("full_version");
        assertTrue(alert().contains("Google Play services"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        ok();
        // With no active network, a purchase attempt ends in the no-internet snackbar.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.purchaseItem("full_version");
        settle();
        assertEquals(activity.getString(R.string.snackbar_no_internet_error), snackbar());
    }

    @Test
    public void billingUnavailableShowsErrorAndBanner() {
        // With no store bound, setup fails: an unknown-error alert appears, every offer stays, and
        // no prices arrive, so Premium shows without one.
        launch(true, false, Runnable::run);
        assertEquals(activity.getString(R.string.alert_unknown_error), alert());
        assertEquals(asList(true, true, true), offers());
        assertEquals(UNLOCKED, rows(activity));
    }

    @Test
    public void inventoryAtStartAndOnPurchasesUpdated() {
        // Owned before launch, so the inventory read at start already contains no_ads_version.
        store.buy("no_ads_version");
        List<Runnable> heldBack = new ArrayList<>();
        // Catalog loading is held back and run only after billing has settled, so the list arrives
        // after the inventory query.
        launch(true, true, heldBack::add);
        heldBack.forEach(Runnable::run);
        settle();
        assertEquals(ROOT, rows(activity));
        assertEquals(asList(true, false, false), offers());
        // No interstitial appears when no-ads is owned at start.
        assertFalse(interstitialShown());
        store.buy("full_version");
        // The purchases-updated broadcast makes the activity read the inventory again, which picks
        // up full_version bought outside the app.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle();
        assertEquals(asList(false, false, false), offers());
        assertEquals(UNLOCKED, rows(activity));
    }

    @Test
    public void splashShowsItsLayoutAndProgressWaitsForResume() {
        // Only create has run, so the splash activity is not yet resumed.
        ActivityController<SplashActivity_> controller = Robolectric.buildActivity(SplashActivity_.class).create();
        SplashActivity splash = controller.get();
        assertEquals("Ringtone Unlimited", ((TextView) shadowOf(splash).getContentView()).getText());
        // A dialog requested before resume stays hidden until postResume; this message variant is
        // not cancelable.
        ProgressDialog beforeResume = splash.showProgressDialog(R.string.alert_unknown_error);
        assertFalse(beforeResume.isShowing());
        controller.start().resume().postResume();
        assertTrue(beforeResume.isShowing());
        assertFalse(shadowOf(beforeResume).isCancelable());
        controller.pause();
        // Requested while paused, it likewise waits for the next resume; the variant without
        // arguments is cancelable.
        ProgressDialog whilePaused = splash.showProgressDialog();
        assertFalse(whilePaused.isShowing());
        controller.resume().postResume();
        assertTrue(whilePaused.isShowing() && shadowOf(whilePaused).isCancelable());
        assertFalse(splash.getProgressDialog().isShowing());
    }

    @Test
    public void priceKeepsTheAmount() {
        // getPrice keeps only the amount, so 0.99 USD becomes 0.99.
        assertEquals("0.99", new Price("0.99 USD", "USD").getPrice());
    }
}
