/*
 * Reads the payment reference from the cart/validate_paypal reply sent by ShopApi.validatePaypal
 * and reports it as a String. An unauthorized code hands off to PaypalValidateRetry through
 * ShopRepository.reloginSaved, which resends the same note, nonce, extra and sandbox flag.
 * Otherwise both branches look for a reference in the body and pass it to trackPayment, flagged by
 * whether response.isSuccessful() held. Only the successful branch passes the reference to the
 * caller.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PaypalValidateCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    /**
     * note holds the cart id that ShopApi.validatePaypal received as cartId.
     */
    public final String note, paymentMethodNonce;
    public final JsonObject extra;
    public final boolean sandbox;
    public final ResultCallback callback;

    public PaypalValidateCallback(BaseActivity activity,
                           String note,
                           String paymentMethodNonce,
                           JsonObject extra,
                           boolean sandbox,
                           ResultCallback callback) {
        this.activity = activity;
        this.note = note;
        this.paymentMethodNonce = paymentMethodNonce;
        this.extra = extra;
        this.sandbox = sandbox;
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
            ShopRepository.reloginSaved(activity, new PaypalValidateRetry(this));
            return;
        }

        // This branch always ends with null for the caller, whatever the body holds.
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
                // A successful reply without a reference gives null, the same value as a failure,
                // and nothing is tracked.
                callback.onResult(null);
            }
        }
    }
}
