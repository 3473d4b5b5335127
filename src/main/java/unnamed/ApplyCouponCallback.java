/*
 * Turns the coupon-apply reply into an ApiResult that holds either the response JsonObject or an
 * error message. An unauthorized code defers to ApplyCouponRetry through
 * ShopRepository.reloginSaved, which repeats ShopApi.applyCoupon with the stored couponCode. Any
 * other reply records the coupon with the tracker and reports the outcome.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApplyCouponCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    public final String couponCode;
    public final ResultCallback callback;

    public ApplyCouponCallback(BaseActivity activity,
                        String couponCode,
                        ResultCallback callback) {
        this.activity = activity;
        this.couponCode = couponCode;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        // A connection failure uses the coupon-specific cart_coupon_apply_connection_error text
        // rather than the base connection text.
        callback.onResult(new ApiResult<>(null,
                activity.getString(R.string.cart_coupon_apply_connection_error)));
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new ApplyCouponRetry(this));
            return;
        }

        // The tracker records the coupon for every reply that is not unauthorized, including
        // rejected coupons.
        activity.getTracker().trackCouponApplied(couponCode);

        if (response.body() != null && response.isSuccessful()) {

            callback.onResult(new ApiResult<>(
                    response.body(), ApiHelper.getErrorMessage(response)));
        }

        else {

            String errorMessage = ApiHelper.getErrorMessage(response);
            // When the server gives no message, the apply-specific text is used, so a failure here
            // never carries a null message.
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.cart_coupon_apply_connection_error);
            }

            callback.onResult(new ApiResult<>(null, errorMessage));
        }
    }
}
