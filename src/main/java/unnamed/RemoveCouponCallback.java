/*
 * Turns the coupon-removal reply into an ApiResult that holds either the response JsonObject or an
 * error message. An unauthorized code defers to RemoveCouponRetry through
 * ShopRepository.reloginSaved, which repeats ShopApi.removeCoupon with the stored couponCode. Any
 * other reply records the removal with the tracker and reports the outcome.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RemoveCouponCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    public final String couponCode;
    public final ResultCallback callback;

    public RemoveCouponCallback(BaseActivity activity,
                         String couponCode,
                         ResultCallback callback) {
        this.activity = activity;
        this.couponCode = couponCode;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        // A connection failure uses the removal-specific cart_coupon_remove_connection_error text
        // rather than the base connection text.
        callback.onResult(new ApiResult<>(null,
                activity.getString(R.string.cart_coupon_remove_connection_error)));
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new RemoveCouponRetry(this));
            return;
        }

        // The removal is tracked for every reply that is not unauthorized, whether or not it
        // succeeded.
        activity.getTracker().trackCouponRemoved(couponCode);

        if (response.body() != null && response.isSuccessful()) {

            callback.onResult(new ApiResult<>(
                    response.body(), ApiHelper.getErrorMessage(response)));
        }

        else {
            String errorMessage = ApiHelper.getErrorMessage(response);
            if (errorMessage == null) {
                // When the server gives no message, the removal-specific text is used, so a
                // failure here never carries a null message.
                errorMessage = activity.getString(R.string.cart_coupon_remove_connection_error);
            }

            callback.onResult(new ApiResult<>(null, errorMessage));
        }
    }
}
