// Stand-in for ServerManagedPolicy of the Play licensing library (LVL), which no registry serves.
// The licence server's stand-in (LicenseChecker) never grants a licence, so it keeps no state.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
