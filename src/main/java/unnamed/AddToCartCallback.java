package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * The constructor order is productId, quantity, attributeId, while ShopApi.addToCart takes
 * attributeId before quantity.
 */
public final class AddToCartCallback implements ApiCallback<JsonObject> {
    public final BaseActivity activity;
    public final int productId;
    public final int quantity, attributeId;
    public final ResultCallback callback;

    public AddToCartCallback(BaseActivity activity,
                      int productId,
                      int quantity,
                      int attributeId,
                      ResultCallback callback) {
        this.activity = activity;
        this.productId = productId;
        this.quantity = quantity;
        this.attributeId = attributeId;
        this.callback = callback;
    }

    @Override
    public void a(@NonNull ApiCall<JsonObject> call,
                  @NonNull Throwable t) {

        callback.onResult(new ApiResult<>(null,
                activity.getString(R.string.base_connection_error)));
    }

    @Override
    public void b(@NonNull ApiCall<JsonObject> call,
                           @NonNull ApiResponse<JsonObject> response) {

        // An unauthorized response is retried through AddToCartRetry. No tracking happens for it.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new AddToCartRetry(this));
            return;
        }

        // Tracking runs before the outcome is checked, so failed adds are tracked as well. The
        // guest id is read when the reply arrives.
        activity.getTracker().trackAddToCart(productId, quantity, Prefs.getGuestId(activity));

        if (response.a() != null && response.f()) {
            // The cart in OrderTracker is updated only on success, before the caller is told.
            OrderTracker.getInstance().updateCart(activity, response.a(), null);
            callback.onResult(new ApiResult<>(
                    response.a(), ApiHelper.getErrorMessage(response)));
        }

        else {
            // Falls back to base_connection_error when the response carries no error message.
            String errorMessage = ApiHelper.getErrorMessage(response);
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.base_connection_error);
            }

            callback.onResult(new ApiResult<>(null, errorMessage));
        }
    }
}
