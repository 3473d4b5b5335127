package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

/**
 * The callback for the manufacturer products.
 */
public final class ManufacturerProductsCallback implements lf4<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int manufacturerId, page;
    /**
     * manufacturerId, page and home are kept so that ManufacturerProductsRetryListener can repeat
     * the request. On retry the order is read again from the saved preference.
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
    public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
        // A Throwable failure reaches the caller as null.
        callback.onResult(null);
    }

    @Override
    public void b(@NonNull jf4<JsonObject> call, @NonNull zf4<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.b())) {
            // Try to relogin and retry if required
            ShopRepository.reloginSaved(activity, new ManufacturerProductsRetryListener(this));
        } else {
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }

    }
}
