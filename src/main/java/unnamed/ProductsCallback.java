/*
 * Handles the reply to a category products request from ProductsApi.getProducts. An unauthorized
 * reply starts a saved relogin, and ProductsRetryListener then repeats the request from these
 * fields. Any other reply with a body first stores its count, then goes through
 * ProductsApi.deliverResult. A failed call yields null.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback for the products.
 */
public final class ProductsCallback implements Callback<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int categoryId, page;
    /**
     * order may be null. In that case getProducts sends the saved order, so a retry reads that
     * preference again instead of reusing an earlier value.
     */
    public final String order, query;
    public final boolean home;
    // The callback
    public final ResultCallback callback;

    public ProductsCallback(BaseActivity a, int c, String o, String q, int p, boolean h,
                            ResultCallback r) {
        activity = a;
        categoryId = c;
        order = o;
        query = q;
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
            ShopRepository.reloginSaved(activity, new ProductsRetryListener(this));
        } else {
            // Handle count if present
            if (response.body() != null && !response.body().isJsonNull()) {
                // This runs before deliverResult, so the stored count is already updated when the
                // caller's callback sees the result.
                ShopPreferences.setProductsCount(activity, ApiHelper.getInt(response.body().get("count")));
            }
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }

    }
}
