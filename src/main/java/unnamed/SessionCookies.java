/*
 * Keeps the server's cookie strings in a private preferences file and turns them back into one
 * Cookie header for the client's interceptor.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The session cookies that the server set, kept for the calls after.
 */
public class SessionCookies {
    /**
     * The same name serves as both the file name and the key of the set inside it.
     */
    private static final String FILE = "cookies";

    public static void saveCookies(Context context, Set<String> cookies) {
        // Replaces the whole saved set rather than merging with it.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putStringSet(FILE, cookies).apply();
    }

    /**
     * The saved cookies as a Cookie header, null when none is saved.
     */
    public static String getCookieHeader(Context context) {
        List<String> pairs = new ArrayList<>();
        for (String cookie : context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .getStringSet(FILE, Collections.emptySet())) {
            // The name=value pair comes before the cookie's attributes
            pairs.add(cookie.split(";", 2)[0].trim());
        }
        // For example, the pairs a=1 and b=2 give "a=1; b=2"; the set's iteration order decides
        // which comes first.
        return pairs.isEmpty() ? null : TextUtils.join("; ", pairs);
    }
}
