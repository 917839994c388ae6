// Stand-in for the Play Billing Library (com.android.billingclient.api): BillingFlowParams.
package com.android.billingclient.api;

/**
 * What a purchase flow is to buy. The store here takes no payment, so it never looks at it.
 */
public class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
