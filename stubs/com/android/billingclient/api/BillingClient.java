// Stand-in for the Play Billing Library (com.android.billingclient.api): BillingClient. The store
// behind it takes no payment: a purchase flow always answers BILLING_UNAVAILABLE. Only a test may
// grant a purchase, with deliverTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A connection to the store. Purchases that are not yet consumed stay owned, for the whole process.
 */
public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            connected.add(this);
        }
        post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    public boolean isReady() {
        synchronized (BillingClient.class) {
            return connected.contains(this);
        }
    }

    /** The store takes no payment here, so the flow ends at once with BILLING_UNAVAILABLE. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null));
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /** The purchases owned and not yet consumed. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }
    }

    /** Uses up an owned purchase, so it can be bought again; ITEM_NOT_OWNED when it is not owned. */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(p);
                    code = BillingResponse.OK;
                    break;
                }
            }
        }
        int result = code;
        post(() -> consumeListener.onConsumeResponse(result, purchaseToken));
    }

    /**
     * Test hook, not part of the real library: makes sku owned and tells the listener of the
     * client connected last, as a completed purchase flow does.
     */
    public static void deliverTestPurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        BillingClient client;
        synchronized (BillingClient.class) {
            owned.add(purchase);
            client = connected.isEmpty() ? null : connected.get(connected.size() - 1);
        }
        if (client != null) {
            post(() -> client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase)));
        }
    }
}
