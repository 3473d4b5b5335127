/*
 * A process-wide singleton that holds the latest cart in memory and writes each shop event to the
 * Android log under the OrderTracker tag. Nothing is sent or saved, so the cart is lost when the
 * process ends.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

/**
 * The app's tracker: it keeps the current cart and records the shop events. No analytics service
 * is here, so each event is written to the log.
 */
public class OrderTracker {
    private static final String TAG = "OrderTracker";
    private static final OrderTracker INSTANCE = new OrderTracker();

    private JsonObject cart;

    public static OrderTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the cart and tells the listener, when there is one, of it.
     */
    public void updateCart(Context context, JsonObject cart, ResultCallback<JsonObject> listener) {
        this.cart = cart;
        if (listener != null) {
            // Called synchronously on the caller's thread with the same object just stored; a null
            // listener only skips the call.
            listener.onResult(cart);
        }
    }

    public JsonObject getCart() {
        return cart;
    }

    public void trackAddToCart(int productId, int quantity, int guestId) {
        Log.i(TAG, "add to cart: product " + productId + ", quantity " + quantity + ", guest " + guestId);
    }

    public void trackCouponApplied(String coupon) {
        Log.i(TAG, "coupon applied: " + coupon);
    }

    public void trackCouponRemoved(String coupon) {
        Log.i(TAG, "coupon removed: " + coupon);
    }

    public void trackPayment(String reference, boolean paid, Object details) {
        // For example, reference "R1", paid false and details null logs "payment R1 failed";
        // non-null details are appended through their toString.
        Log.i(TAG, "payment " + reference + (paid ? " paid" : " failed") + (details != null ? ": " + details : ""));
    }
}
