/*
 * Converts the reply to the allowed_carriers GET into a JsonArray, or null, for a ResultCallback.
 * An unauthorized code triggers ShopRepository.reloginSaved with AllowedCarriersRetry, which
 * reissues ShopApi.getAllowedCarriers. Every other reply goes through the success and array checks
 * below.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AllowedCarriersCallback implements Callback<JsonElement> {
    public final BaseActivity activity;
    public final ResultCallback callback;

    public AllowedCarriersCallback(BaseActivity activity,
                            ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonElement> call,
                          @NonNull Throwable t) {

        // A network failure yields null, the same value as an unusable reply, so callers cannot
        // tell the two apart.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonElement> call,
                           @NonNull Response<JsonElement> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new AllowedCarriersRetry(this));
            return;
        }

        // This stays null unless both checks below pass.
        JsonArray jsonArray = null;

        // Both response.isSuccessful() and an array-typed body are required. An empty array passes
        // through as empty, not null.
        if (response.isSuccessful()) {
            if (response.body() != null && response.body().isJsonArray()) {

                jsonArray = response.body().getAsJsonArray();
            }
        }

        callback.onResult(jsonArray);
    }
}
