/*
 * Converts the reply to the fermopoints lookup into a JsonArray, or null, for a ResultCallback. It
 * stores the latitude, longitude and radius of the query. PickupPointsRetry uses these to repeat
 * ShopApi.getPickupPoints over the same area after ShopRepository.reloginSaved succeeds.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PickupPointsCallback implements Callback<JsonElement> {
    public final BaseActivity activity;
    public final ResultCallback callback;
    public final double latitude, longitude;
    /**
     * This is sent as the radius query parameter, which the service declares as radiusMeters.
     */
    public final int radius;

    public PickupPointsCallback(BaseActivity activity,
                         double latitude,
                         double longitude,
                         int radius,
                         ResultCallback callback) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonElement> call,
                          @NonNull Throwable t) {

        // A network failure also yields null, so an empty array is the only sign of a lookup that
        // succeeded with no points.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonElement> call,
                           @NonNull Response<JsonElement> response) {

        if (ApiHelper.isUnauthorized(response.code())) {
            // The callback is not called here; the retry path delivers the result later.
            ShopRepository.reloginSaved(activity, new PickupPointsRetry(this));
            return;
        }

        JsonArray jsonArray = null;

        // An empty array is passed through as an empty array. Null means no usable body: a
        // non-array, a missing body, or response.isSuccessful() false.
        if (response.isSuccessful()) {
            if (response.body() != null && response.body().isJsonArray()) {

                jsonArray = response.body().getAsJsonArray();
            }
        }

        callback.onResult(jsonArray);
    }
}
