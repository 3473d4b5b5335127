package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * Stores every validatePaypal argument, so the retry rebuilds an identical body. note holds the
 * cart id.
 */
public final class PaypalValidateCallback implements ApiCallback<JsonObject> {
    public final BaseActivity activity;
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
    public void a(@NonNull ApiCall<JsonObject> call,
                  @NonNull Throwable t) {

        callback.onResult(null);
    }

    @Override
    public void b(@NonNull ApiCall<JsonObject> call,
                           @NonNull ApiResponse<JsonObject> response) {

        // An unauthorized response goes to PaypalValidateRetry instead of the callback.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new PaypalValidateRetry(this));
            return;
        }

        // A failure is tracked only when a reference is present. The caller gets null regardless.
        if (!response.f()) {

            if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {

                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), false, null);
            }

            callback.onResult(null);
        }

        else {

            // On success the same reference string is both tracked and returned.
            if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), true, null);
                callback.onResult(ApiHelper.getStringOrNull(response.a().get("reference")));
            }

            else {
                callback.onResult(null);
            }
        }
    }
}
