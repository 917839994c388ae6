// Stand-in for the Play Billing Library (com.android.billingclient.api): BillingClientStateListener.
package com.android.billingclient.api;

/**
 * Hears that the connection to the store is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
