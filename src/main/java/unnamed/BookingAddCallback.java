/*
 * Handles the reply to a booking add-to-cart, which ShopApi.addBookingToCart sends to the same
 * cart endpoint as a plain add. It keeps every request argument, including the nullable dateFrom
 * and dateTo, so that BookingAddRetry can resend the request unchanged after
 * ShopRepository.reloginSaved succeeds. Any reply that is not unauthorized is tracked as an add to
 * cart. A successful reply also refreshes OrderTracker, and the caller gets an ApiResult with the
 * body or an error message.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BookingAddCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    public final int productId;
    public final int quantity, attributeId;
    /**
     * These are boxed Longs so that a missing date can be null; ShopApi.addBookingToCart leaves
     * out any date that is null or 0.
     */
    public final Long dateFrom, dateTo;
    public final ResultCallback callback;

    public BookingAddCallback(BaseActivity activity,
                       int productId,
                       int quantity,
                       int attributeId,
                       Long dateFrom,
                       Long dateTo,
                       ResultCallback callback) {

        this.activity = activity;
        this.productId = productId;
        this.quantity = quantity;
        this.attributeId = attributeId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        callback.onResult(new ApiResult<>(null,
                activity.getString(R.string.base_connection_error)));
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new BookingAddRetry(this));
            return;
        }

        // This uses the same trackAddToCart call as plain adds, and the booking dates are not
        // reported to the tracker.
        activity.getTracker().trackAddToCart(productId, quantity, Prefs.getGuestId(activity));

        if (response.body() != null && response.isSuccessful()) {
            OrderTracker.getInstance().updateCart(activity, response.body(), null);
            callback.onResult(new ApiResult<>(
                    response.body(), ApiHelper.getErrorMessage(response)));
        }

        else {
            String errorMessage = ApiHelper.getErrorMessage(response);
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.base_connection_error);
            }

            callback.onResult(new ApiResult<>(null, errorMessage));
        }
    }
}
