package com.google.android.gms.auth.api.signin;

/**
 * Plain stand-in for Google's signed-in account: no sign-in service runs here, so no account is
 * signed in until a test's own call signs one in.
 */
public class GoogleSignInAccount {
    private static GoogleSignInAccount signedIn;

    private final String token;

    public GoogleSignInAccount(String token) {
        this.token = token;
    }

    /**
     * Google's library has no such static getter; it gives the account through
     * GoogleSignIn.getLastSignedInAccount.
     */
    public static GoogleSignInAccount getSignedIn() {
        return signedIn;
    }

    public static void setSignedIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    /**
     * The account's ID token, which a relogin sends.
     */
    public String getIdToken() {
        return token;
    }
}
