// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a session read: the sessions, their data sets, and the status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.zzad;

import java.util.List;

public class SessionReadResult implements Result {

    /**
     * Neither list is readable here; Google Fit offers getSessions and getDataSet.
     */
    private final List<Session> sessions;
    private final List<zzad> sessionDataSets;
    private final Status status;

    public SessionReadResult(List<Session> sessions, List<zzad> sessionDataSets, Status status) {
        this.sessions = sessions;
        this.sessionDataSets = sessionDataSets;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
