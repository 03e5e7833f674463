// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to stopping sessions: the status and the sessions stopped.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;

import java.util.List;

public class SessionStopResult implements Result {

    private final Status status;
    /**
     * No getter here; Google Fit returns them through getSessions.
     */
    private final List<Session> sessions;

    public SessionStopResult(Status status, List<Session> sessions) {
        this.status = status;
        this.sessions = sessions;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
