// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// Runs a licence check with a policy and a public key; the callback is told on the main thread.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Policy policy;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LicenseChecker.this) {
                    if (destroyed) {
                        return;
                    }
                }
                if (policy.allowAccess()) {
                    callback.allow();
                } else {
                    callback.dontAllow();
                }
            }
        });
    }

    public synchronized void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
