package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback for the search.
 */
public final class SearchCallback implements Callback<JsonObject> {
    // The activity
    public final BaseActivity activity;
    // The parameters
    public final int page;
    /**
     * query and page are kept so that SearchRetryListener can repeat the search. The order is not
     * kept and is read from the saved preference again.
     */
    public final String query;
    // The callback
    public final ResultCallback callback;

    /**
     * Create callback.
     *
     * @param a The activity.
     * @param q The query.
     * @param p The page.
     * @param r The callback.
     */
    public SearchCallback(BaseActivity a, String q, int p, ResultCallback r) {
        activity = a;
        query = q;
        page = p;
        callback = r;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        // Failures reported with a Throwable reach the caller as null.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        // Handle unauthorized
        if (ApiHelper.isUnauthorized(response.code())) {
            // Try to relogin and retry if possible
            ShopRepository.reloginSaved(activity, new SearchRetryListener(this));
        } else {
            // Deliver result
            ProductsApi.deliverResult(response, callback);
        }
    }
}
