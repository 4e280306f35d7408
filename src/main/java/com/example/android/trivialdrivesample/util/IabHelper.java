/*
 * Binds to the billing service, keeps it only if in-app billing is supported, and then runs
 * inventory and price queries and purchases against it. The service field is the shared state:
 * queryInventoryAsync and launchPurchaseFlow throw IllegalStateException while it is null, whereas
 * queryAvailablePurchases reports failure to its listener instead. Both queries run on a new
 * thread and post back through a main-looper Handler. launchPurchaseFlow stores a request code and
 * listener that handleActivityResult consumes once. Every outcome except setup becomes an
 * IabResult that is OK only when a non-null value was produced, and dispose unbinds and clears
 * this state.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the Play Store's billing service (version 3); results reach listeners on the main
 * thread. No purchase signature is checked.
 */
public class IabHelper {
    /**
     * Apart from setup, which passes the service's own code on, every result is built from just
     * these two codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QueryAvailablePurchasesFinishedListener {
        void onQueryAvailablePurchaseFinished(IabResult result, Map<String, Price> priceMap);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    /**
     * Carries results from the query worker threads, and the refused-bind failure, back to the
     * main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only after isBillingSupported answered OK; cleared on disconnect and on dispose,
     * which is what checkSetupDone tests.
     */
    private IInAppBillingService service;
    /**
     * Kept so dispose can unbind; set back to null when the bind is refused.
     */
    private ServiceConnection connection;
    /**
     * Set only when a buy intent was actually started; handleActivityResult matches against it and
     * clears the listener, so one result is delivered once.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // The explicit package limits the bind to the Play Store; Host.bind registers its service
        // for this same action and package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                // Starts at ERROR so that a null binder and a RemoteException both end as a failed
                // setup.
                int response = BILLING_RESPONSE_RESULT_ERROR;
                try {
                    if (billing != null) {
                        response = billing.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException ignored) {
                }
                // The service is kept only when in-app billing is supported; otherwise later calls
                // behave as if setup never ran.
                service = response == BILLING_RESPONSE_RESULT_OK ? billing : null;
                // The listener gets the service's raw code, and isSuccess is true only when that
                // code is 0.
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a lost connection, later queries and purchases fail as before setup until
                // the service connects again.
                service = null;
            }
        };
        // A refused bind means no connection callback ever comes, so the failure is posted to the
        // main looper and the listener runs after startSetup has returned.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            handler.post(() -> listener.onIabSetupFinished(result(null)));
        }
    }

    /**
     * Guard for calls that need setup; it throws instead of reporting to a listener.
     */
    private IInAppBillingService checkSetupDone() {
        if (service == null) {
            throw new IllegalStateException("Billing is not set up");
        }
        return service;
    }

    /**
     * A missing RESPONSE_CODE counts as ERROR, and any non-OK code becomes a RemoteException, so
     * callers handle service failures and transport failures with one catch.
     */
    private static List<String> list(Bundle response, String key) throws RemoteException {
        if (response.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR) != BILLING_RESPONSE_RESULT_OK) {
            throw new RemoteException("Billing failed");
        }
        return response.getStringArrayList(key);
    }

    private static IabResult result(Object found) {
        // Success means only that a value exists: an empty Inventory or an empty price map is
        // still OK, while null is ERROR.
        return new IabResult(found != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ERROR);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread, so a call before setup throws at once instead of
        // reaching the listener.
        IInAppBillingService billing = checkSetupDone();
        new Thread(() -> {
            Inventory inventory = new Inventory();
            try {
                // Each entry of INAPP_PURCHASE_DATA_LIST is parsed into a Purchase; one unreadable
                // entry discards the whole inventory.
                for (String data : list(billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null), "INAPP_PURCHASE_DATA_LIST")) {
                    inventory.addPurchase(new Purchase(data));
                }
            } catch (RemoteException | JSONException e) {
                inventory = null;
            }
            // The lambda cannot capture the reassigned inventory variable, so a final copy is made
            // first.
            Inventory found = inventory;
            handler.post(() -> listener.onQueryInventoryFinished(result(found), found));
        }).start();
    }

    /**
     * Fails with no prices before billing is set up.
     */
    public void queryAvailablePurchases(List<String> skus, QueryAvailablePurchasesFinishedListener listener) {
        // Read once on the caller's thread; a null service does not throw here but becomes a
        // failed result inside the worker.
        IInAppBillingService billing = service;
        Bundle query = new Bundle();
        // The SKUs are copied into a new list, so later changes to the caller's list do not affect
        // this query.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        new Thread(() -> {
            Map<String, Price> prices = new HashMap<>();
            try {
                if (billing == null) {
                    throw new RemoteException("Billing is not set up");
                }
                for (String data : list(billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query), "DETAILS_LIST")) {
                    JSONObject sku = new JSONObject(data);
                    // Keyed by productId. For example, a detail with productId premium_bundle,
                    // price 0.99 USD and currency USD becomes premium_bundle mapped to that Price,
                    // which is the entry BaseListFragment looks up by bundle id.
                    prices.put(sku.getString("productId"), new Price(sku.getString("price"), sku.getString("price_currency_code")));
                }
            } catch (RemoteException | JSONException e) {
                prices = null;
            }
            Map<String, Price> found = prices;
            handler.post(() -> listener.onQueryAvailablePurchaseFinished(result(found), found));
        }).start();
    }

    /**
     * Opens the Play Store's purchase screen, whose answer reaches handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        try {
            // checkSetupDone throws IllegalStateException here, which the catch below does not
            // cover, whenever setup has not succeeded.
            Bundle buy = checkSetupDone().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // Bundle.getInt defaults to 0, so a buy intent with no RESPONSE_CODE counts as OK
            // here, unlike in list().
            if (buy.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
                // Stored before the purchase screen starts, so handleActivityResult already knows
                // what to match when the result comes back.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(),
                        requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException ignored) {
        }
        // Reached when the buy intent is not OK or the launch fails; the listener is called
        // synchronously with ERROR and no purchase.
        listener.onIabPurchaseFinished(result(null), null);
    }

    /**
     * True for the result of the purchase screen it opened.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and so is any second result, because the
        // listener is cleared below.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a purchase that the listener itself starts is not
        // wiped out afterwards.
        purchaseListener = null;
        // Data is read only for RESULT_OK with an intent whose RESPONSE_CODE is OK or absent; a
        // cancelled screen yields null and therefore an ERROR result.
        String purchaseData = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK
                ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        Purchase purchase = null;
        try {
            purchase = purchaseData == null ? null : new Purchase(purchaseData);
        } catch (JSONException ignored) {
            // Unreadable purchase data: the purchase failed.
        }
        listener.onIabPurchaseFinished(result(purchase), purchase);
        return true;
    }

    /**
     * Can run more than once, since the service is unbound only while the connection is non-null.
     * Clearing purchaseListener makes any later activity result go unhandled.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }
}
