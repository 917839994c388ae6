package com.jalbemex.alive.tools.billing;

import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.R;
import com.jalbemex.alive.tools.database.DbPaths;

import java.util.Arrays;
import java.util.List;

/**
 * Coin purchases through the store. A purchase is consumed before its coins are granted, so each
 * one grants its coins once.
 */
public class BillingManager implements BroadcastListener, PurchasesUpdatedListener {

    /** Products of purchase codes 12902, 12903 and 12904, and the coins each one gives. */
    private static final List<String> SKUS = Arrays.asList("coins_100", "coins_500", "coins_1000");
    private static final int[] COINS = {100, 500, 1000};

    /** Money log type of bought coins (1 is a program bonus, 2 a rewarded video). */
    private static final int LOG_TYPE_PURCHASE = 3;

    private final ActivityMain activity;
    private final BillingClient client;
    private IabBroadcastReceiver receiver;

    public BillingManager(ActivityMain activity) {
        this.activity = activity;
        client = BillingClient.newBuilder(activity).setListener(this).build();
    }

    /** Connects to the store, then takes any purchase still waiting. */
    public void connect() {
        if (client.isReady())
            return;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    onBroadcastReceived();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Listens for purchases made outside the app while the activity is resumed. */
    public void start() {
        receiver = new IabBroadcastReceiver(this);
        activity.registerReceiver(receiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
    }

    public void pause() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void dispose() {
        client.endConnection();
    }

    /** The store answers through onPurchasesUpdated, so no activity result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void purchase(int code) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(SKUS.get(code - 12902))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        client.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            activity.showShortMessage(activity.getString(R.string.unexpected_error));
            return;
        }
        for (Purchase purchase : purchases) {
            client.consumeAsync(purchase.getPurchaseToken(), (code, token) -> {
                if (code == BillingClient.BillingResponse.OK)
                    grant(COINS[SKUS.indexOf(purchase.getSku())]);
            });
        }
    }

    /** Purchases changed outside the app: take those not yet consumed. */
    @Override
    public void onBroadcastReceived() {
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    private void grant(int coins) {
        DbPaths.saveMoneyLog(activity, LOG_TYPE_PURCHASE, coins, "", "", activity.currentUser.getUid());
        activity.showLongMessage(String.format(activity.getString(R.string.coins_received), coins));
    }
}
