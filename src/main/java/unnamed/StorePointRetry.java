/*
 * Resumes saving a pickup point after a relogin: success calls ShopApi.saveFermopoint with the
 * stored point and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class StorePointRetry implements ResultCallback<ApiResult<Boolean>> {
    public final StorePointCallback owner;

    public StorePointRetry(StorePointCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.saveFermopoint(owner.activity, owner.point, owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
