/*
 * Resumes an allowed-carriers request after a relogin: success reissues ShopApi.getAllowedCarriers
 * with the same activity and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class AllowedCarriersRetry implements ResultCallback<ApiResult<Boolean>> {
    public final AllowedCarriersCallback owner;

    public AllowedCarriersRetry(AllowedCarriersCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.getAllowedCarriers(owner.activity, owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
