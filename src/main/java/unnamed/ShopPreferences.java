/*
 * Reads and writes the catalogue's saved product order and product count in the private "shop"
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The catalogue's saved choices: the products order and the products count.
 */
public class ShopPreferences {
    /**
     * Package-visible so tests in the same package can write these keys directly.
     */
    static final String FILE = "shop";
    static final String ORDER = "order";
    static final String PRODUCTS_COUNT = "products_count";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The saved products order, null when none is saved.
     */
    public static String getOrder(Context context) {
        return prefs(context).getString(ORDER, null);
    }

    public static void setProductsCount(Context context, int count) {
        // apply updates the value in memory at once and writes it to disk later.
        prefs(context).edit().putInt(PRODUCTS_COUNT, count).apply();
    }
}
