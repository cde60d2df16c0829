// Stand-in for GoogleSignInClient of Google Sign-In (play-services-auth), which no registry serves.
// Its sign-in intent names the account the stand-in hands back (extra "authAccount").
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(AccountManager.KEY_ACCOUNT_NAME, GoogleSignIn.DEFAULT_ACCOUNT);
    }
}
