/*
 * Passes the body of the fermopoints save reply to the caller, or null when the call fails. It
 * keeps the PickupPoint that was sent, so that StorePointRetry can call ShopApi.saveFermopoint
 * again with it after ShopRepository.reloginSaved succeeds.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StorePointCallback implements Callback<JsonObject> {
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
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        // No error text is given; null is the only sign of failure.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            // The callback is not called here; the retry path reports later.
            ShopRepository.reloginSaved(activity, new StorePointRetry(this));
            return;
        }

        // response.body() is passed on as is, so a null body reaches the caller as null.
        callback.onResult(response.body());
    }
}
