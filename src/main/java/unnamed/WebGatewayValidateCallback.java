package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * Keeps the int cart id so the retry can resend it.
 */
public final class WebGatewayValidateCallback implements ApiCallback<JsonObject> {
    public final BaseActivity activity;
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
    public void a(@NonNull ApiCall<JsonObject> call,
                  @NonNull Throwable t) {

        callback.onResult(null);
    }

    @Override
    public void b(@NonNull ApiCall<JsonObject> call,
                           @NonNull ApiResponse<JsonObject> response) {

        // An unauthorized response is retried through WebGatewayValidateRetry.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new WebGatewayValidateRetry(this));
            return;
        }

        // A failed payment is tracked only when the body carries a reference. The caller gets null
        // either way.
        if (!response.f()) {

            if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {

                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), false, null);
            }

            callback.onResult(null);
        }

        else {

            // On success the caller gets the reference string, after the payment is tracked as
            // succeeded.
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
