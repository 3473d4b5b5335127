/*
 * Receives the reply to the cart/init_payment request made by ShopApi.initPayment and passes its
 * body to the caller. Before anything else it collects every set-cookie header into a set and
 * stores it through SessionCookies.saveCookies. Cookies are therefore kept even from an
 * unauthorized reply. An unauthorized code then hands off to InitPaymentRetry, which resends the
 * request through ShopApi.initPaymentSimple.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mr_apps.mrshop.base.view.BaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class InitPaymentCallback implements Callback<JsonObject> {
    public final BaseActivity activity;
    /**
     * These values are stored for the retry; note is the value that was sent as the request's note
     * field.
     */
    public final String paymentMethod;
    public final String note;
    public final ResultCallback callback;

    public InitPaymentCallback(BaseActivity activity,
                        String paymentMethod,
                        String note,
                        ResultCallback callback) {
        this.activity = activity;
        this.paymentMethod = paymentMethod;
        this.note = note;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<JsonObject> call,
                          @NonNull Throwable t) {

        // A failure yields null, which is the same value the caller gets for a reply without a
        // body.
        callback.onResult(null);
    }

    @Override
    public void onResponse(@NonNull Call<JsonObject> call,
                           @NonNull Response<JsonObject> response) {

        // Keep the session cookies set by the server before anything else
        List<String> cookies = response.headers().toMultimap().get("set-cookie");

        if (cookies != null && !cookies.isEmpty()) {

            // The HashSet drops any repeated cookie string before saveCookies stores the set;
            // nothing is saved when the reply sets no cookie.
            Set<String> cookieSet = new HashSet<>();

            for (String cookie : cookies) {

                cookieSet.add(cookie);
                Log.v("OkHttp", "Retrived header: " + cookie);
            }

            SessionCookies.saveCookies(activity, cookieSet);
        }

        if (ApiHelper.isUnauthorized(response.code())) {
            ShopRepository.reloginSaved(activity, new InitPaymentRetry(this));
            return;
        }

        // response.body() is passed on unchanged and may be null.
        callback.onResult(response.body());
    }
}
