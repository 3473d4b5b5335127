/*
 * After a saved relogin succeeds, sends the products request again with the owner's category,
 * order, query, page and home flag, which creates a new ProductsCallback. A failed relogin gives
 * the caller null and notifies the activity.
 */
package unnamed;

/**
 * The retry listener.
 */
public class ProductsRetryListener implements ResultCallback<ApiResult<Boolean>> {
    // The owner
    public final ProductsCallback owner;

    public ProductsRetryListener(ProductsCallback o) {
        owner = o;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        // Everything prepared? Retry if possible
        if (result.getValue()) {
            // Re-try
            ProductsApi.getProducts(owner.activity, owner.categoryId, owner.order, owner.query, owner.page,
                    owner.home, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onReloginFailed(true);
        }
    }
}
