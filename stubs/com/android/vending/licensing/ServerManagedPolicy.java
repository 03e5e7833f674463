// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// The policy that follows the licensing server's answers. No server answer ever comes, so it
// never allows access.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public boolean allowAccess() {
        return false;
    }
}
