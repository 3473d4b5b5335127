package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * Delivers a JsonArray, or null when the body is missing or not an array, when response.f() is
 * false, or from the a override.
 */
public final class PaymentMethodsCallback implements ApiCallback<JsonArray> {
    public final BaseActivity activity;
    public final ResultCallback callback;

    public PaymentMethodsCallback(BaseActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void a(@NonNull ApiCall<JsonArray> call,
                  @NonNull Throwable t) {

        callback.onResult(null);
    }

    @Override
    public void b(@NonNull ApiCall<JsonArray> call,
                           @NonNull ApiResponse<JsonArray> response) {

        // An unauthorized response hands control to PaymentMethodsRetry, and the callback is not
        // called here.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new PaymentMethodsRetry(this));
            return;
        }

        JsonArray jsonArray = null;

        if (response.f()) {
            if (response.a() != null && response.a().isJsonArray()) {

                jsonArray = response.a().getAsJsonArray();
            }
        }

        callback.onResult(jsonArray);
    }
}
