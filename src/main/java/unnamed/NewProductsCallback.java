/*
 * Handles the reply to a new products request from ProductsApi.getNewProducts. Its fields keep the
 * page and home flag so NewProductsRetryListener can repeat the request after an unauthorized
 * reply starts a saved relogin. Other replies go through ProductsApi.deliverResult, which yields
 * the body or null.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback for the new products.
 */
public final class NewProductsCallback implements Callback<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int page;
    public final boolean home;
    // The callback
    public final ResultCallback callback;

    public NewProductsCallback(BaseActivity a, int p, boolean h, ResultCallback r) {
        activity = a;
        page = p;
        home = h;
        callback = r;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        // A failed call gives the caller the same null as a missing or JSON-null body, so the
        // caller cannot tell the two apart.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.code())) {
            // Try to relogin and retry if required
            ShopRepository.reloginSaved(activity, new NewProductsRetryListener(this));
        } else {
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }
    }
}
