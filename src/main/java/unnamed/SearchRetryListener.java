/*
 * Completes the relogin started by SearchCallback. Success repeats the search with the owner's
 * query and page. Failure gives the caller null and calls onReloginFailed(true) on the activity.
 */
package unnamed;

/**
 * The retry listener.
 */
public class SearchRetryListener implements ResultCallback<ApiResult<Boolean>> {
    // The owner
    public final SearchCallback owner;

    public SearchRetryListener(SearchCallback o) {
        owner = o;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        // Everything prepared? Retry if possible
        if (result.getValue()) {
            // Re-try
            ProductsApi.searchProducts(owner.activity, owner.query, owner.page, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onReloginFailed(true);
        }
    }
}
