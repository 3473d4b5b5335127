/*
 * Completes the relogin started by SpecialOffersCallback. Success requests the special offers
 * again with the owner's page and home flag. Failure gives the caller null and calls
 * onReloginFailed(true) on the activity.
 */
package unnamed;

/**
 * The retry listener.
 */
public class SpecialOffersRetryListener implements ResultCallback<ApiResult<Boolean>> {
    // The owner
    public final SpecialOffersCallback owner;

    public SpecialOffersRetryListener(SpecialOffersCallback o) {
        owner = o;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        // Everything prepared? Retry if possible
        if (result.getValue()) {
            // Re-try
            ProductsApi.getSpecialOffers(owner.activity, owner.page, owner.home, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onReloginFailed(true);
        }
    }
}
