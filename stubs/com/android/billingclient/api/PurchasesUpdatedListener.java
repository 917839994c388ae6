// Stand-in for the Play Billing Library (com.android.billingclient.api): PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the end of a purchase flow: OK with the new purchases, or another code and null.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
