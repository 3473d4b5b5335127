/*
 * Reads the payment reference from the cart/validate_webgateway reply sent by
 * ShopApi.validateWebGateway and reports it as a String. An unauthorized code hands off to
 * WebGatewayValidateRetry through ShopRepository.reloginSaved, which repeats the request for the
 * stored cartId. Otherwise both branches look for a reference in the body and pass it to
 * trackPayment, flagged by whether response.isSuccessful() held. Only the successful branch passes
 * the reference to the caller.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class WebGatewayValidateCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    /**
     * This is the numeric cart id, sent as id_cart and needed again by the retry.
     */
    public final int cartId;
    public final ResultCallback callback;

    public WebGatewayValidateCallback(BaseActivity activity,
                               int cartId,
                               ResultCallback callback) {
        this.activity = activity;
        this.cartId = cartId;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new WebGatewayValidateRetry(this));
            return;
        }

        if (!response.isSuccessful()) {

            if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {

                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), false, null);
            }

            callback.onResult(null);
        }

        else {

            if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), true, null);
                callback.onResult(ApiHelper.getStringOrNull(response.body().get("reference")));
            }

            else {
                // A successful reply without a reference reports null, and nothing is tracked.
                callback.onResult(null);
            }
        }
    }
}
