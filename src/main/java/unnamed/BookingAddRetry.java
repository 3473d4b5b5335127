/*
 * Resumes a booking add after a relogin: success calls ShopApi.addBookingToCart with the owner's
 * stored product, attribute, quantity, dates and callback, in that method's parameter order, and
 * failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class BookingAddRetry implements ResultCallback<ApiResult<Boolean>> {
    public final BookingAddCallback owner;

    public BookingAddRetry(BookingAddCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.addBookingToCart(
                owner.activity,
                owner.productId,
                owner.attributeId,
                owner.quantity,
                owner.dateFrom,
                owner.dateTo,
                owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
