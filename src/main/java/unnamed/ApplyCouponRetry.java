/*
 * Resumes a coupon apply after a relogin: success calls ShopApi.applyCoupon again with the stored
 * code and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class ApplyCouponRetry implements ResultCallback<ApiResult<Boolean>> {
    public final ApplyCouponCallback owner;

    public ApplyCouponRetry(ApplyCouponCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        if (result.getValue()) {
            ShopApi.applyCoupon(owner.activity, owner.couponCode, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
