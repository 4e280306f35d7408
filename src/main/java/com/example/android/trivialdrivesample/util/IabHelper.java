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
 * Talks to the Play Store's in-app billing service (version 3). Queries run off the main thread;
 * every result reaches its listener on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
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

    public interface QueryAvaliablePurchasesFinishedListener {
        void onQueryAvaliablePurchaseFinished(IabResult result, Map<String, Price> priceMap);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key would verify purchase signatures; no signature is checked.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = billing.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    service = billing;
                }
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
                }
            });
        }
    }

    private IInAppBillingService checkSetupDone() {
        if (service == null) {
            throw new IllegalStateException("Billing is not set up");
        }
        return service;
    }

    /**
     * Reads the owned purchases.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final IInAppBillingService billing = checkSetupDone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                int response;
                try {
                    Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    response = owned.getInt(RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                            inventory.addPurchase(new Purchase(data));
                        }
                    }
                } catch (RemoteException | JSONException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final IabResult result = new IabResult(response);
                final Inventory found = result.isSuccess() ? inventory : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, found);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the price of each SKU that the store sells; before a successful setup the result is a
     * failure with no prices.
     */
    public void queryAvaliablePurchases(List<String> skus, final QueryAvaliablePurchasesFinishedListener listener) {
        final IInAppBillingService billing = service;
        final Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Price> prices = new HashMap<>();
                int response = BILLING_RESPONSE_RESULT_ERROR;
                try {
                    Bundle details = billing == null ? new Bundle()
                            : billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                    response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        for (String data : details.getStringArrayList("DETAILS_LIST")) {
                            JSONObject sku = new JSONObject(data);
                            prices.put(sku.getString("productId"),
                                    new Price(sku.getString("price"), sku.getString("price_currency_code")));
                        }
                    }
                } catch (RemoteException | JSONException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final IabResult result = new IabResult(response);
                final Map<String, Price> found = result.isSuccess() ? prices : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryAvaliablePurchaseFinished(result, found);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the Play Store's purchase screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        IInAppBillingService billing = checkSetupDone();
        int response;
        try {
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onIabPurchaseFinished(new IabResult(response), null);
    }

    /**
     * True for the result of the purchase flow that this helper started, which it hands to that
     * flow's listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchaseData = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK
                ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        Purchase purchase = null;
        if (purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                // Unreadable purchase data counts as a failed purchase.
            }
        }
        int response = purchase != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ERROR;
        listener.onIabPurchaseFinished(new IabResult(response), purchase);
        return true;
    }

    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }
}
