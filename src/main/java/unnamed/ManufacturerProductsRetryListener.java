/*
 * Completes a relogin started by ManufacturerProductsCallback. On success it sends the
 * manufacturer products request again with the owner's id, page and home flag, which enqueues a
 * new callback. On failure it gives the caller null and reports the failed relogin to the
 * activity.
 */
package unnamed;

/**
 * The retry listener.
 */
public class ManufacturerProductsRetryListener implements ResultCallback<ApiResult<Boolean>> {
    // The owner
    public final ManufacturerProductsCallback owner;

    public ManufacturerProductsRetryListener(ManufacturerProductsCallback o) {
        owner = o;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        // Everything prepared? Retry if possible
        if (result.getValue()) {
            // Re-try
            ProductsApi.getManufacturerProducts(owner.activity, owner.manufacturerId, owner.page, owner.home,
                    owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onReloginFailed(true);
        }
    }
}
