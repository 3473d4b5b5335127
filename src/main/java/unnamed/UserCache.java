/*
 * Keeps the wishlist as a set of product ids, the addresses by id and a customer object in memory;
 * clearUserCache empties all three.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user's data that the screens keep between requests: the wishlist, the addresses and the
 * customer's profile.
 */
public class UserCache {
    /**
     * Holds boxed Integer ids, so contains and remove match by value.
     */
    private final Set<Integer> wishlist = new HashSet<>();
    // Addresses by id
    private final Map<Integer, JsonObject> addresses = new HashMap<>();
    private JsonObject customer;

    public boolean isInWishlist(int productId) {
        return wishlist.contains(productId);
    }

    public void setInWishlist(int productId, boolean inWishlist) {
        // Adding an id twice or removing one that is not present changes nothing.
        if (inWishlist) {
            wishlist.add(productId);
        } else {
            wishlist.remove(productId);
        }
    }

    public void removeAddress(int addressId) {
        addresses.remove(addressId);
    }

    /**
     * The kept copy of a changed address is out of date, so it is dropped.
     */
    public void updateAddress(int addressId) {
        removeAddress(addressId);
    }

    public void clearAddresses() {
        addresses.clear();
    }

    public void clearCustomerCache() {
        customer = null;
    }

    /**
     * Called on logout, so the next user starts with no wishlist, addresses or profile.
     */
    public void clearUserCache() {
        wishlist.clear();
        clearAddresses();
        clearCustomerCache();
    }
}
