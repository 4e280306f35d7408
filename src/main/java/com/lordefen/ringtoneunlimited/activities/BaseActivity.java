/*
 * Shared base for the app's screens. After views are injected, it works out the ad and
 * full-version flags from string resources, attaches the toolbar and creates the IntentUtils used
 * for activity results. Subclasses keep inventory and the flags current, and checkPurchase and
 * isNoAds read them to decide what is unlocked and whether ads show. Progress dialogs are shown
 * through stateHandler, which is paused in onPause and resumed in onPostResume.
 */
package com.lordefen.ringtoneunlimited.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.example.android.trivialdrivesample.util.Inventory;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.utils.DownloadUtils;
import com.lordefen.ringtoneunlimited.utils.IntentUtils;
import com.lordefen.ringtoneunlimited.utils.Prefs;
import com.lordefen.ringtoneunlimited.utils.StateHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Base Activity class for represented into app screens
 */
@EActivity
public class BaseActivity extends AppCompatActivity {
    protected StateHandler stateHandler = new StateHandler();
    /**
     * Null until a subclass stores a billing inventory; checkPurchase treats null as owning
     * nothing.
     */
    protected Inventory inventory;
    protected boolean isFullVersion;
    protected boolean isNoAdsVersion;
    protected boolean isChartboostActive = true;

    private DownloadUtils downloadUtils;
    private IntentUtils intentUtils;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @Bean
    protected Prefs prefs;

    @AfterViews
    protected void initToolbar() {
        // Chartboost counts as active only when both its app id and its signature resources are
        // non-empty.
        isChartboostActive = !TextUtils.isEmpty(getString(R.string.chartboost_app_id))
                && !TextUtils.isEmpty(getString(R.string.chartboost_app_signature));
        // With no no-ads SKU configured, the no-ads flag is true only when Chartboost is inactive;
        // with one configured it starts false.
        isNoAdsVersion = TextUtils.isEmpty(getString(R.string.no_ads_version_sku)) ? !isChartboostActive : false;
        // An empty full-version SKU means there is nothing to buy, so the app counts as the full
        // version.
        isFullVersion = TextUtils.isEmpty(getString(R.string.full_version_sku));

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Created only after view injection; onActivityResult dereferences it.
        intentUtils = new IntentUtils(this);
    }

    public DownloadUtils getDownloadUtils() {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils(this);
        }
        return downloadUtils;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that IntentUtils does not claim fall through to the framework.
        if (!intentUtils.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ProgressDialog showProgressDialog(final int resId) {

        final ProgressDialog pd = new ProgressDialog(this);
        // A resId of zero or less falls back to the default downloading message.
        pd.setMessage(getString(resId > 0 ? resId : R.string.progress_downloading));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        // The dialog is returned at once, while its show() is handed to stateHandler.
        stateHandler.run(new Runnable() {
            @Override
            public void run() {
                pd.show();
            }
        });
        return pd;
    }

    /**
     * Unlike the resId variant, this dialog is left cancelable with the back key.
     */
    public ProgressDialog showProgressDialog() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.progress_downloading));
        pd.setCanceledOnTouchOutside(false);

        stateHandler.run(new Runnable() {
            @Override
            public void run() {
                pd.show();
            }
        });
        return pd;
    }


    /**
     * Configured like showProgressDialog(int) with the default message, but left for the caller to
     * show.
     */
    public ProgressDialog getProgressDialog() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.progress_downloading));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }



    public Toolbar getToolbar() {
        return toolbar;
    }

    public IntentUtils getIntentUtils() {
        return intentUtils;
    }

    public boolean checkPurchase(String bundleId) {
        // An empty bundleId means free content. Otherwise the inventory must hold either the
        // bundle or the full-version SKU, and a null inventory owns nothing.
        return TextUtils.isEmpty(bundleId) || (null != inventory && (
                inventory.hasPurchase(bundleId)
                        || inventory.hasPurchase(getString(R.string.full_version_sku))
        ));

    }

    @Override
    protected void onPause() {
        super.onPause();
        stateHandler.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        stateHandler.resume(this);
    }

    public boolean isNoAds() {
        return isFullVersion || isNoAdsVersion;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
