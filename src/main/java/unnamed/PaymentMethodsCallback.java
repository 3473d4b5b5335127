/*
 * Unwraps the reply to cart/payment_methods for a ResultCallback. An unauthorized code hands off
 * to PaymentMethodsRetry through ShopRepository.reloginSaved, which repeats
 * ShopApi.getPaymentMethods. Every other reply goes through the success and array checks.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Delivers a JsonArray, or null when the body is missing or not an array, when
 * response.isSuccessful() is false, or from the onFailure override.
 */
public final class PaymentMethodsCallback implements Callback<JsonArray> {
    public final BaseActivity activity;
    public final ResultCallback callback;

    public PaymentMethodsCallback(BaseActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonArray> call,
                          @NonNull Throwable t) {

        // A transport failure is reported as a plain null, with no message.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonArray> call,
                           @NonNull Response<JsonArray> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new PaymentMethodsRetry(this));
            // The callback is not called here; the retry path delivers the result later.
            return;
        }

        // This stays null unless the reply is successful and carries a body.
        JsonArray jsonArray = null;

        if (response.isSuccessful()) {
            if (response.body() != null && response.body().isJsonArray()) {

                jsonArray = response.body().getAsJsonArray();
            }
        }

        callback.onResult(jsonArray);
    }
}
