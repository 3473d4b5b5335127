package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback for the special offers.
 */
public final class SpecialOffersCallback implements Callback<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int page;
    /**
     * page and home are kept so that SpecialOffersRetryListener can repeat the same request after
     * a relogin.
     */
    public final boolean home;
    // The callback
    public final ResultCallback callback;

    public SpecialOffersCallback(BaseActivity a, int p, boolean h, ResultCallback r) {
        activity = a;
        page = p;
        home = h;
        callback = r;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        callback.onResult(null);
    }

    /**
     * Every reply other than unauthorized goes to deliverResult, which looks only at
     * response.body().
     */
    @Override
    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.code())) {
            // Try to relogin and retry if required
            ShopRepository.reloginSaved(activity, new SpecialOffersRetryListener(this));
        } else {
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }
    }
}
