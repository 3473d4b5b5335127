/*
 * Completes an add-to-cart after a relogin attempt: a successful relogin resends the request
 * through ShopApi.addToCart with the owner's stored values, and a failed one reports null and
 * calls onSessionExpired(true).
 */
package unnamed;

public class AddToCartRetry implements ResultCallback<ApiResult<Boolean>> {
    public final AddToCartCallback owner;

    public AddToCartRetry(AddToCartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.addToCart(
                    owner.activity,
                    owner.productId,
                    owner.attributeId,
                    owner.quantity,
                    owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
