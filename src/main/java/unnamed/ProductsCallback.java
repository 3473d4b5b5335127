package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * The callback for the products.
 */
public final class ProductsCallback implements lf4<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int categoryId, page;
    /**
     * order is kept as passed, possibly null, so a retry looks up the saved order again instead of
     * reusing the one first sent.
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
    public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
        callback.onResult(null);
    }

    @Override
    public void b(@NonNull jf4<JsonObject> call, @NonNull zf4<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.b())) {
            // Try to relogin and retry if required
            ShopRepository.reloginSaved(activity, new ProductsRetryListener(this));
        } else {
            // Handle count if present
            if (response.a() != null && !response.a().isJsonNull()) {
                // The count is stored before delivery, so the callback already sees it. It is
                // skipped for a null or JSON null object.
                ShopPreferences.setProductsCount(activity, ApiHelper.getInt(response.a().get("count")));
            }
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }

    }
}
