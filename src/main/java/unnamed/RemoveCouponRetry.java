/*
 * Resumes a coupon removal after a relogin: success calls ShopApi.removeCoupon again with the
 * stored code and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class RemoveCouponRetry implements ResultCallback<ApiResult<Boolean>> {
    public final RemoveCouponCallback owner;

    public RemoveCouponRetry(RemoveCouponCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.removeCoupon(owner.activity, owner.couponCode, owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
