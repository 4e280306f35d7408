/*
 * Main screen that loads a ringtone catalog from a bundled JSON asset and shows it as nested
 * category and ringtone list fragments on a back stack. It also runs Google Play in-app billing
 * alongside banner and Chartboost ads. onCreate starts billing setup, whose inventory query sets
 * the purchase flags inherited from BaseActivity and then decides whether the banner shows.
 * initActivity wires the drawer and starts DataLoader, which installs the root list and asks
 * billing for prices. The asynchronous callbacks share currentFragment, priceMap and inventory,
 * pushing purchases and prices into whichever list is current.
 */
package com.lordefen.ringtoneunlimited.activities;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Price;
import com.example.android.trivialdrivesample.util.Purchase;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.fragments.BaseListFragment;
import com.lordefen.ringtoneunlimited.fragments.CategoriesFragment_;
import com.lordefen.ringtoneunlimited.fragments.DrawerFragment;
import com.lordefen.ringtoneunlimited.fragments.RingtonesFragment_;
import com.lordefen.ringtoneunlimited.fragments.dialogs.MessageDialog;
import com.lordefen.ringtoneunlimited.fragments.dialogs.UpgradeDialog;
import com.lordefen.ringtoneunlimited.interfaces.FragmentInterface;
import com.lordefen.ringtoneunlimited.model.Catalog;
import com.lordefen.ringtoneunlimited.model.Content;
import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.model.Item;
import com.lordefen.ringtoneunlimited.utils.AssetUtils;
import com.lordefen.ringtoneunlimited.utils.DownloadUtils;
import com.lordefen.ringtoneunlimited.utils.EnvUtils;
import com.lordefen.ringtoneunlimited.utils.Prefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(R.menu.main)
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity
        implements FragmentInterface,
        IabBroadcastReceiver.IabBroadcastListener,
        IabHelper.OnIabPurchaseFinishedListener {

    private static final String IAP_TAG = "IAP";
    private static final int IAP_VERSION = 3;
    /**
     * Request code passed to launchPurchaseFlow; the helper matches it when onActivityResult
     * delivers the purchase result.
     */
    private static final int REQUEST_PURCHASE = 1001;

    @ViewById(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;

    @ViewById
    protected AdView adView;

    @ViewById(R.id.container)
    protected View root;

    @ViewById(R.id.progress)
    protected View progress;

    @OptionsMenuItem(R.id.action_buy_all)
    protected MenuItem miBuyAll;

    private ActionBarDrawerToggle toggle;
    /**
     * The list fragment that purchase and price updates are pushed to; null until DataLoader
     * installs the root list.
     */
    private BaseListFragment currentFragment;

    private IabHelper iabHelper;
    private Catalog catalog;
    /**
     * Null until the price query answers; lists opened earlier receive whatever value it holds at
     * that moment.
     */
    private Map<String, Price> priceMap;
    /**
     * Guards setupIAP so that this instance starts billing setup only once.
     */
    private boolean iapSet = false;
    private IabBroadcastReceiver iabBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //cleaning temp directories
        try {
            // The path joins the external storage root, the download cache path and the package
            // name as plain strings; any failure is only logged, so startup continues.
            DownloadUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + Environment.getDownloadCacheDirectory().getAbsolutePath() + App.getApp().getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //checking google services version
        if (!EnvUtils.checkPlayServices(this)) {
            // Startup continues after the Play services error dialog is shown.
            GooglePlayServicesUtil.getErrorDialog(999999999, this, 777).show();
        }

        //start chartboost
        Chartboost.startWithAppId(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));
        Chartboost.onCreate(this);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        //setup InAppPurchases
        if (!iapSet) {
            iapSet = true;
            setupIAP();
        }
    }

    @AfterViews
    protected void initActivity() {
        // The spinner stays visible until DataLoader's onPostExecute succeeds and hides it.
        progress.setVisibility(View.VISIBLE);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Set after the toggle is built, this listener takes over the toolbar navigation button
        // from the toggle and handles both drawer and back navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    // The root list is itself on the back stack, so more than one entry means a
                    // nested list can be popped. popBackStack runs asynchronously, so the count
                    // read next is still the pre-pop value. A value of 2 means root plus one list,
                    // so the pop returns to root and the arrow animates back to the drawer icon.
                    if (getFragmentManager().getBackStackEntryCount() > 1) {
                        Prefs.setAnimationLeft(false);
                        getFragmentManager().popBackStack();
                        if (getFragmentManager().getBackStackEntryCount() == 2) {
                            animateDrawerToggle(false);
                        }
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            }
        });

        // The list shown is known once a pop has run.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentFragment = (BaseListFragment) getFragmentManager().findFragmentById(R.id.container);
            }
        });

        // Parses the catalog off the main thread; the result is handled on the main thread in
        // onPostExecute.
        new DataLoader().execute();
    }

    protected void setupIAP() {
        iabHelper = new IabHelper(this, getString(R.string.iap_public_key));
        Log.d(IAP_TAG, "Starting iap setup");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On setup failure no inventory is loaded, so the flags keep their
                // resource-derived values and the banner is set up from those.
                if (!result.isSuccess()) {
                    Log.d(IAP_TAG, "Fail iap setup");
                    showGoogleServicesErrorDialog();
                    setupAdView();
                    return;
                }
                // onDestroy nulls the helper, so a callback arriving after destruction stops here.
                if (iabHelper == null) return;

                // Each purchases-updated broadcast reaches receivedBroadcast, which queries the
                // inventory again.
                iabBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(iabBroadcastReceiver, broadcastFilter);


                Log.d(IAP_TAG, "Setup successful. Querying inventory.");
                iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
            }
        });
    }

    private void showGoogleServicesErrorDialog() {
        if (!isFinishing()) {
            // Not shown once the activity is finishing; the OK listener does nothing further.
            new MessageDialog()
                    .message(R.string.alert_unknown_error)
                    .setCancelableState(false)
                    .okListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Purchase state is reapplied to the menu, drawer and banner each time the menu is
        // prepared.
        updateUi();
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateUi() {
        // The injected menu item is null until the options menu has been created.
        if (miBuyAll != null) {
            miBuyAll.setVisible(!isFullVersion);
        }

        DrawerFragment drawerFragment = (DrawerFragment) getFragmentManager().findFragmentById(R.id.drawer_fragment);
        if (drawerFragment != null) {
            drawerFragment.setAdItemVisibility(!isNoAds());
        }

        // Only hides the banner; showing and loading it is left to setupAdView.
        if (isNoAds()) {
            adView.setVisibility(View.GONE);
        }
    }

    protected void setupAdView() {
        // Builds and loads a fresh ad request on each call while ads are allowed.
        if (!isNoAds()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void showChartboostInterstitial() {
        if (!isNoAds() || isChartboostActive) {
            // Caches the "Default" location and requests it to show immediately.
            Chartboost.cacheInterstitial("Default");
            Chartboost.showInterstitial("Default");
        }
    }

    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Skips the update if onDestroy has already released the helper.
            if (iabHelper == null) return;
            // A failed query is only logged and inv is still stored; a null inventory leaves the
            // owned-SKU updates and the flags untouched.
            if (!result.isSuccess()) Log.d(IAP_TAG, "Can't get inventory");

            inventory = inv;

            if (inventory != null) {
                for (String sku : inv.getAllOwnedSkus()) {
                    Log.d(IAP_TAG, "Owned: " + sku);
                    if (currentFragment != null) {
                        currentFragment.updatePurchase(sku);
                    }
                }

                // Flags are recomputed only for SKUs that are configured; an empty SKU keeps the
                // value set in BaseActivity.initToolbar.
                if (!TextUtils.isEmpty(getString(R.string.full_version_sku))) {
                    Purchase fullVersionPurchase = inv.getPurchase(getString(R.string.full_version_sku));
                    isFullVersion = fullVersionPurchase != null;
                }
                if (!TextUtils.isEmpty(getString(R.string.no_ads_version_sku))) {
                    Purchase noAdVersion = inv.getPurchase(getString(R.string.no_ads_version_sku));
                    isNoAdsVersion = noAdVersion != null;
                }

            }
            // Runs after every query, successful or not, so the banner is decided once the
            // purchase state is known.
            updateUi();
            setupAdView();
        }
    };

    @Override
    public void receivedBroadcast() {
        // Reuses the inventory listener, so an outside purchase change refreshes the flags, the
        // current list and the ads the same way as at startup.
        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Unsuccessful results change nothing.
        if (result.isSuccess()) {
            Snackbar.make(drawerLayout, getString(R.string.snackbar_successful_purchase), Snackbar.LENGTH_SHORT).show();
            // The inventory is still null if the initial query has not answered or returned none,
            // so a new one is made to hold this purchase.
            if (inventory == null) {
                inventory = new Inventory();
            }
            inventory.addPurchase(info);
            if (currentFragment != null) {
                currentFragment.updatePurchase(info.getSku());
            }
            // Flags are recomputed from the updated inventory through checkPurchase, which counts
            // an empty SKU as owned.
            isFullVersion = checkPurchase(getString(R.string.full_version_sku));
            isNoAdsVersion = checkPurchase(getString(R.string.no_ads_version_sku));
            updateUi();
        }
    }

    /**
     * Drives the toggle's slide offset without moving the drawer. 0 to 1 turns the drawer icon
     * into the back arrow and 1 to 0 reverses it, over 500 ms with deceleration.
     */
    protected void animateDrawerToggle(boolean toArrow) {
        ValueAnimator animator;
        if (toArrow) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                toggle.onDrawerSlide(drawerLayout, slideOffset);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }

    private void showErrorDataDialog() {
        // The catalog could not be read, so OK closes the activity, and the dialog is made
        // non-cancelable so OK is the only way out.
        MessageDialog dialog = new MessageDialog()
                .message(R.string.alert_wrong_json)
                .okListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dialog.setCancelable(false);
        dialog.show(this);
    }

    @Override
    public void openRingtonesFragment(List<ContentItem> data, boolean hasInAps, String categoryName, String bundleId) {
        // Set true for forward navigation here and false before each pop.
        Prefs.setAnimationLeft(true);
        // priceMap may still be null if the price query has not answered; the query callback
        // updates only the list that is current at that time.
        currentFragment = RingtonesFragment_.builder()
                .categoryName(categoryName)
                .hasInApp(hasInAps)
                .bundleId(bundleId)
                .build()
                .setData(data)
                .setFragmentInterface(this)
                .setPriceMap(priceMap);

        // Each list goes on the back stack so that back navigation returns to the previous list,
        // and the arrow animation marks that a return is possible.
        getFragmentManager().beginTransaction().replace(R.id.container, currentFragment).addToBackStack(null).commit();
        animateDrawerToggle(true);
    }

    @Override
    public void openCategoriesFragment(List<Item> data, String categoryName) {
        Prefs.setAnimationLeft(true);
        currentFragment = CategoriesFragment_.builder()
                .categoryName(categoryName)
                .build()
                .setData(data)
                .setPriceMap(priceMap)
                .setFragmentInterface(this);
        getFragmentManager().beginTransaction().replace(R.id.container, currentFragment).addToBackStack(null).commit();
        animateDrawerToggle(true);
    }

    @Override
    public void onBackPressed() {
        // Chartboost gets the back press first, and it returns true when it has handled it.
        if (!Chartboost.onBackPressed()) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    Prefs.setAnimationLeft(false);
                    getFragmentManager().popBackStack();
                    // popBackStack is asynchronous, so this lookup can still find the outgoing
                    // fragment; the back-stack listener in initActivity updates it after the pop
                    // runs.
                    currentFragment = (BaseListFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (getFragmentManager().getBackStackEntryCount() == 2) {
                        animateDrawerToggle(false);
                    }
                } else {
                    // With only the root entry left, the framework handles the back press.
                    super.onBackPressed();
                }
            }
        }
    }

    @OptionsItem(R.id.action_buy_all)
    protected void onActionBuyAllClick() {
        // The full-version purchase starts only after the user confirms the upgrade dialog.
        new UpgradeDialog()
                .okListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseItem(getString(R.string.full_version_sku));
                    }
                })
                .show(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        Chartboost.onDestroy(this);
        App.releasePlayer();
        Prefs.setAnimationLeft(true);

        // The receiver is registered only after a successful billing setup, hence the null check.
        if (iabBroadcastReceiver != null) {
            unregisterReceiver(iabBroadcastReceiver);
        }

        Log.d(IAP_TAG, "Destroying helper.");
        if (iabHelper != null) {
            try {
                // A dispose that throws IllegalStateException is ignored; either way the helper is
                // nulled, so pending billing callbacks return early.
                iabHelper.dispose();
            } catch (IllegalStateException e) {
                iabHelper = null;
            }
            iabHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause also pauses BaseActivity's stateHandler, which is resumed in onPostResume.
        adView.pause();
        Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        Chartboost.onResume(this);
    }

    /**
     * Loads the catalog from assets
     */
    private class DataLoader extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            String json = AssetUtils.loadJsonFromAsset(MainActivity.this, "ringtonemenu.json");
            // A null asset result counts as failure.
            if (json == null) return false;

            try {
                // Malformed JSON makes Gson throw JsonSyntaxException, which is reported as
                // failure; the parsed catalog is stored on the activity for onPostExecute.
                Content content = new Gson().fromJson(json, Content.class);
                catalog = content.getCatalog();
            } catch (JsonSyntaxException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Failure shows a dialog whose OK finishes the activity, with the spinner still
            // visible behind it.
            if (!success) {
                showErrorDataDialog();
            } else {
                prefs.setBaseUrl(catalog.getBaseUrl());
                prefs.setExtension(catalog.getExt());
                // SKUs to price: the full-version SKU first, then each category folder's bundle id
                // that is not empty. For example, bundle ids "a", "" and "b" give [full, a, b].
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(getString(R.string.full_version_sku));

                progress.setVisibility(View.GONE);
                // A catalog with categories starts at a category list; one without them starts
                // directly at a ringtone list built from its content items.
                if (catalog.getItems() != null) {
                    for (Item item : catalog.getItems()) {
                        if (!TextUtils.isEmpty(item.getFolder().getBundleId())) {
                            skuList.add(item.getFolder().getBundleId());
                        }
                    }
                    currentFragment = CategoriesFragment_.builder().build().setData(catalog.getItems()).setFragmentInterface(MainActivity.this);
                } else {
                    currentFragment = RingtonesFragment_.builder().build().setData(catalog.getContentItems()).setFragmentInterface(MainActivity.this);
                }
                try {
                    // Committing after the activity state is saved throws IllegalStateException;
                    // in that case the price query and the interstitial are skipped.
                    getFragmentManager().beginTransaction().replace(R.id.container, currentFragment).addToBackStack(null).commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // Prices arrive asynchronously. A null map leaves earlier prices in place, and
                    // only the list current at that moment receives the new map.
                    iabHelper.queryAvailablePurchases(skuList, new IabHelper.QueryAvailablePurchasesFinishedListener() {
                        @Override
                        public void onQueryAvailablePurchaseFinished(IabResult result, Map<String, Price> priceMap) {
                            if (priceMap != null) {
                                MainActivity.this.priceMap = priceMap;
                                if (currentFragment != null) {
                                    currentFragment.setPriceMap(priceMap);
                                }
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    // A NullPointerException here, such as when iabHelper has already been nulled,
                    // closes the activity.
                    finish();
                    return;
                }
            }

            // Reached on both success and failure, so the interstitial is attempted even when the
            // catalog failed to load.
            showChartboostInterstitial();
        }
    }


    public void purchaseItem(String sku) {
        // Checks run in order, network first and then Play services; each failure shows its
        // message and returns before billing starts.
        if (!EnvUtils.isNetworkConnected()) {
            Snackbar.make(root, getString(R.string.snackbar_no_internet_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (!EnvUtils.checkPlayServices(this)) {
            GooglePlayServicesUtil.getErrorDialog(999999999, this, 777).show();
            return;
        }
        try {
            // The result comes back through onActivityResult and ends in onIabPurchaseFinished; an
            // IllegalStateException from the helper shows the generic error dialog.
            iabHelper.launchPurchaseFlow(this, sku, REQUEST_PURCHASE, this, Purchase.generatePayload());
        } catch (IllegalStateException e) {
            showGoogleServicesErrorDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; results it does not claim go to BaseActivity, which
        // offers them to IntentUtils before the framework.
        if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
