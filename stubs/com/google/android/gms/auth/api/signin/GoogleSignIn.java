// Stand-in for GoogleSignIn of Google Sign-In (play-services-auth), which no registry serves. No
// Google account service is asked: the result of a sign-in hands back the account named in it
// (extra "authAccount", else DEFAULT_ACCOUNT), which then is the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String DEFAULT_ACCOUNT = "user@localhost";
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        lastAccount = GoogleSignInAccount.fromAccount(new Account(name == null ? DEFAULT_ACCOUNT : name, "com.google"));
        return Tasks.forResult(lastAccount);
    }
}
