/*
 * Completes the saved relogin. If it succeeded, the new products request is sent again with the
 * owner's page and home flag. If it failed, the caller gets null and the activity is told.
 */
package unnamed;

/**
 * The retry listener.
 */
public class NewProductsRetryListener implements ResultCallback<ApiResult<Boolean>> {
    // The owner
    public final NewProductsCallback owner;

    public NewProductsRetryListener(NewProductsCallback o) {
        owner = o;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        // Everything prepared? Retry if possible
        if (result.getValue()) {
            // Re-try
            ProductsApi.getNewProducts(owner.activity, owner.page, owner.home, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onReloginFailed(true);
        }
    }
}
