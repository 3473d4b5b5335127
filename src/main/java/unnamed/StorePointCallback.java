package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * Keeps the point so StorePointRetry can rebuild the request.
 */
public final class StorePointCallback implements ApiCallback<JsonObject> {
    public final BaseActivity activity;
    public final PickupPoint point;
    public final ResultCallback callback;

    public StorePointCallback(BaseActivity activity,
                       PickupPoint point,
                       ResultCallback callback) {
        this.activity = activity;
        this.point = point;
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

        // An unauthorized response goes to StorePointRetry instead of the callback.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new StorePointRetry(this));
            return;
        }

        // response.a() is passed on as is, so a null body reaches the caller as null.
        callback.onResult(response.a());
    }
}
