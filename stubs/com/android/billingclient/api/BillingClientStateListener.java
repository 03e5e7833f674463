// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve.
// Told when the connection to the billing service is up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
