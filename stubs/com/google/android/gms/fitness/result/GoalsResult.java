// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a goals query: the status and the goals.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Goal;

import java.util.List;

public class GoalsResult implements Result {

    private final Status status;
    /**
     * No getter here; Google Fit returns the goals through getGoals.
     */
    private final List<Goal> goals;

    public GoalsResult(Status status, List<Goal> goals) {
        this.status = status;
        this.goals = goals;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
