// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// Told of the outcome of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
