/*
 * Stores the user's session in the private "session" preferences file: tokens, credentials, social
 * provider, customer and group ids, the logged-in flag and a guest id. Every write goes through
 * apply, which updates the in-memory values at once and writes to disk later, so a read right
 * after a write sees the new value. clear wipes the whole file, including the guest id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The user's session: what saveUserInfo stores and reloginSaved reads.
 */
public class Prefs {
    /**
     * Package-visible so code in the same package can open the same file directly.
     */
    static final String FILE = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean hasGuestId(Context context) {
        // Checks presence, not value, so a saved 0 counts as having an id.
        return prefs(context).contains("id_guest");
    }

    /**
     * The saved guest id. When none is saved, a new random positive one is made, saved and
     * returned, so a guest keeps one id until the session ends; the 0 saved after a login stays 0.
     */
    public static int getGuestId(Context context) {
        if (!hasGuestId(context)) {
            // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so adding 1 gives 1 to MAX_VALUE -
            // 1: never 0 and never overflowing.
            setGuestId(context, new Random().nextInt(Integer.MAX_VALUE - 1) + 1);
        }
        // The default 0 is not reached after the line above, since apply has already updated the
        // in-memory value.
        return prefs(context).getInt("id_guest", 0);
    }

    public static void setGuestId(Context context, int guestId) {
        prefs(context).edit().putInt("id_guest", guestId).apply();
    }

    public static String getAuthToken(Context context) {
        return prefs(context).getString("access_token", null);
    }

    public static void setAccessToken(Context context, String token) {
        put(context, "access_token", token);
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    public static void setRefreshToken(Context context, String token) {
        put(context, "refresh_token", token);
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", null);
    }

    public static void setUsername(Context context, String username) {
        put(context, "username", username);
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", null);
    }

    public static void setPassword(Context context, String password) {
        put(context, "password", password);
    }

    public static String getSocialProvider(Context context) {
        return prefs(context).getString("social_provider", null);
    }

    public static void setSocialProvider(Context context, String provider) {
        put(context, "social_provider", provider);
    }

    public static void setUserId(Context context, String userId) {
        put(context, "id_customer", userId);
    }

    public static void setGroupId(Context context, int groupId) {
        prefs(context).edit().putInt("id_group", groupId).apply();
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * Ends the saved session.
     */
    public static void clear(Context context) {
        // Also removes id_guest, so the next getGuestId call makes a fresh random guest id.
        prefs(context).edit().clear().apply();
    }
}
