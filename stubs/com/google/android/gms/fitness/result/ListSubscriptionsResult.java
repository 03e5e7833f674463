// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a subscription listing: the subscriptions, and the status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Subscription;

import java.util.List;

public class ListSubscriptionsResult implements Result {

    /**
     * No getter here; Google Fit returns them through getSubscriptions.
     */
    private final List<Subscription> subscriptions;
    private final Status status;

    public ListSubscriptionsResult(List<Subscription> subscriptions, Status status) {
        this.subscriptions = subscriptions;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
