// Stand-in for the Play Billing Library (com.android.billingclient.api): ConsumeResponseListener.
package com.android.billingclient.api;

/**
 * Hears whether a purchase was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
