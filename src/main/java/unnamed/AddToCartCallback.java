/*
 * Turns the server's reply to an add-to-cart request into an ApiResult for the caller's
 * ResultCallback. On an unauthorized code it hands itself to AddToCartRetry through
 * ShopRepository.reloginSaved, and that retry resends the same request. Any other reply is
 * recorded with the tracker. A successful reply also refreshes OrderTracker's cart, and the caller
 * then gets either the body or an error message.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddToCartCallback implements Callback<JsonObject> {
    /**
     * These fields are kept so that AddToCartRetry can rebuild the same ShopApi.addToCart call
     * after a relogin.
     */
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
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        // A transport failure carries no server text, so the localized base_connection_error
        // message is reported with a null value.
        callback.onResult(new ApiResult<>(null,
                activity.getString(R.string.base_connection_error)));
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        // Returning here leaves the caller's callback silent until the relogin ends and the retry
        // path reports.
        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new AddToCartRetry(this));
            return;
        }

        // Tracking runs for every reply that is not unauthorized, including failed ones, and it
        // runs before the outcome is checked.
        activity.getTracker().trackAddToCart(productId, quantity, Prefs.getGuestId(activity));

        if (response.body() != null && response.isSuccessful()) {
            // OrderTracker is updated with the new cart body before the caller's callback runs.
            OrderTracker.getInstance().updateCart(activity, response.body(), null);
            // Whatever ApiHelper.getErrorMessage returns is passed alongside the body, even on
            // success.
            callback.onResult(new ApiResult<>(
                    response.body(), ApiHelper.getErrorMessage(response)));
        }

        else {
            String errorMessage = ApiHelper.getErrorMessage(response);
            // When the server gives no message, the connection error text is used, so this branch
            // never reports a null message.
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.base_connection_error);
            }

            callback.onResult(new ApiResult<>(null, errorMessage));
        }
    }
}
