// Stand-in for GoogleAuthUtil of Google Play services auth (play-services-auth-base), which no
// registry serves; google-api-client-android's GoogleAccountCredential asks it for tokens. No
// Google account service is asked: the token names the signed-in account, and only the local
// stand-in servers (stubs.server) read it.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("No account selected");
        return "local-" + accountName;
    }

    public static void invalidateToken(Context context, String token) {
    }
}
