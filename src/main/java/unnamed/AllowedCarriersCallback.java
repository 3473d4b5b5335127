package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * Delivers the carriers as a JsonArray, or null when the body is absent or not an array.
 */
public final class AllowedCarriersCallback implements ApiCallback<JsonElement> {
    public final BaseActivity activity;
    public final ResultCallback callback;

    public AllowedCarriersCallback(BaseActivity activity,
                            ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void a(@NonNull ApiCall<JsonElement> call,
                  @NonNull Throwable t) {

        callback.onResult(null);
    }

    @Override
    public void b(@NonNull ApiCall<JsonElement> call,
                           @NonNull ApiResponse<JsonElement> response) {

        // An unauthorized response is handed to AllowedCarriersRetry.
        if (ApiHelper.isUnauthorized(response.b())) {
            ShopRepository.reloginSaved(activity, new AllowedCarriersRetry(this));
            return;
        }

        JsonArray jsonArray = null;

        // Both response.f() and an array-typed body are required. An empty array passes through as
        // empty, not null.
        if (response.f()) {
            if (response.a() != null && response.a().isJsonArray()) {

                jsonArray = response.a().getAsJsonArray();
            }
        }

        callback.onResult(jsonArray);
    }
}
