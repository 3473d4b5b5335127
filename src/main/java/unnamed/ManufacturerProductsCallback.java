/*
 * Handles the reply to a manufacturer products request that ProductsApi.getManufacturerProducts
 * enqueues. An unauthorized reply starts a saved relogin through
 * ManufacturerProductsRetryListener, which reads this object's public fields to send the same
 * request again. Any other reply goes to ProductsApi.deliverResult, and a failed call yields null.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback for the manufacturer products.
 */
public final class ManufacturerProductsCallback implements Callback<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int manufacturerId, page;
    /**
     * Stored as given. ProductsApi sends true as the home query value and turns false into null,
     * so Retrofit leaves the parameter out.
     */
    public final boolean home;
    // The callback
    public final ResultCallback callback;

    public ManufacturerProductsCallback(BaseActivity a, int i, int p, boolean h, ResultCallback r) {
        activity = a;
        manufacturerId = i;
        page = p;
        home = h;
        callback = r;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.code())) {
            // Try to relogin and retry if required
            ShopRepository.reloginSaved(activity, new ManufacturerProductsRetryListener(this));
        } else {
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }

    }
}
