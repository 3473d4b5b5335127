/*
 * Reports the signed-in Google account through the sign-in library; the context argument is not
 * used.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The Google sign-in of the user.
 */
public class GoogleAuth {
    /**
     * The signed-in Google account, or null.
     */
    public static GoogleSignInAccount getSignedInAccount(Context context) {
        return GoogleSignInAccount.getSignedIn();
    }
}
