/*
 * Gives every screen the one tracker instance and a user cache held in a static field. It ends the
 * session by wiping the saved session preferences and then that cache, and the session-expired and
 * relogin-failed callbacks both just call logout.
 */
package com.mr_apps.mrshop.base.view;

import android.app.Activity;
import android.util.Log;

import unnamed.OrderTracker;
import unnamed.Prefs;
import unnamed.UserCache;

/**
 * The base of the app's screens: the app's tracker, the user's data cache and the end of the
 * session.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so all screens share one cache, and a logout on any screen empties it for all.
     */
    private static final UserCache CACHE = new UserCache();

    public OrderTracker getTracker() {
        return OrderTracker.getInstance();
    }

    public UserCache cache() {
        return CACHE;
    }

    /**
     * Ends the saved session and clears the user's cache.
     *
     * @param expired Whether the session ended because it could not be renewed.
     */
    public void logout(boolean expired) {
        Log.i("BaseActivity", expired ? "Session expired" : "Logged out");
        Prefs.clear(this);
        CACHE.clearUserCache();
    }

    /** The same as {@link #logout}. */
    public void onSessionExpired(boolean expired) {
        logout(expired);
    }

    /** The same as {@link #logout}. */
    public void onReloginFailed(boolean expired) {
        logout(expired);
    }
}
