package com.facebook;

import java.util.Date;

/**
 * Plain stand-in for Facebook's access token: no sign-in service runs here, so there is no current
 * token until a test's own call sets one.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token, unlike Facebook's SDK, which also caches it and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
