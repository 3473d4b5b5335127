package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mr_apps.mrshop.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Static entry points for the catalogue requests. Each one starts its request at once and reports
 * through a ResultCallback, where null means the request failed or gave nothing usable. Most of
 * them log in again and repeat the request when the reply is unauthorized.
 */
public class ProductsApi extends ApiHelper {

    /**
     * Every request below gets its api object through here, using the activity as the context.
     */
    public static ProductsApi.ProductApi getApi(Context context) {
        return getRetrofit(context).create(ProductsApi.ProductApi.class);
    }


    /**
     * Deliver the api call result.
     */
    public static void deliverJsonResult(@NonNull Response<JsonObject> response,
                                         ResultCallback<JsonObject> callback) {
        // Null is passed on both when there is no value and when the value is a JSON null, so
        // callers need only one null check.
        JsonObject json = response.body() != null && !response.body().isJsonNull() ?
                response.body() : null;
        // No other property of the response is checked here. Only response.body() decides between
        // the object and null.
        callback.onResult(json);
    }

    /**
     * Deliver the api call result.
     */
    public static void deliverResult(Response response,
                                     ResultCallback callback) {
        // Raw-typed bridge, so the raw ResultCallback fields of the callback classes can be passed
        // without casts. The result is still a JsonObject or null.
        deliverJsonResult(response, callback);
    }

    /**
     * New products api.
     *
     * @param activity The activity.
     * @param page     The page.
     * @param home     If it is called from home.
     * @param callback The result callback.
     */
    public static Call<JsonObject> getNewProducts(final BaseActivity activity, final int page,
                                                  final boolean home,
                                                  final ResultCallback<JsonObject> callback) {
        // Newest products
        final Call<JsonObject> call = getApi(activity).getNewProducts(page, ShopPreferences.getOrder(activity),
                home ? true : null);
        // Deliver result
        call.enqueue(new NewProductsCallback(activity, page, home, callback));
        // return the api call
        return call;
    }

    /**
     * Products api.
     *
     * @param activity The activity.
     * @param category The category id.
     * @param order    The order.
     * @param query    The optional query.
     * @param page     The page.
     * @param home     If it is called from home.
     * @param callback The result callback.
     */
    public static Call<JsonObject> getProducts(final BaseActivity activity, int category,
                                               String order, String query, int page,
                                               boolean home,
                                               final ResultCallback<JsonObject> callback) {
        // Products, with the saved order when none is given
        final Call<JsonObject> call = getApi(activity)
                .getProducts(category, order != null ? order : ShopPreferences.getOrder(activity), page,
                        home ? true : null, query);
        // Handle result
        call.enqueue(new ProductsCallback(activity, category, order, query, page, home, callback));
        // return the api call
        return call;
    }

    /**
     * Special offers.
     *
     * @param activity The activity.
     * @param page     The page.
     * @param home     If it is called from home.
     * @param callback The result callback.
     */
    public static Call<JsonObject> getSpecialOffers(final BaseActivity activity, final int page,
                                                    final boolean home,
                                                    final ResultCallback<JsonObject> callback) {
        // home is passed as true or null, never as false, the same as in the other paged lists.
        final Call<JsonObject> call = getApi(activity)
                .getSpecialOffers(page, ShopPreferences.getOrder(activity), home ? true : null);
        // The callback keeps page and home so that a relogin can repeat this same request.
        call.enqueue(new SpecialOffersCallback(activity, page, home, callback));
        // The call is returned so the caller can hold it. A retry after relogin makes a new call
        // that is not handed back.
        return call;
    }

    /**
     * Search products.
     *
     * @param activity The activity.
     * @param query    The query.
     * @param page     The page.
     * @param callback The result callback.
     */
    public static Call<JsonObject> searchProducts(final BaseActivity activity,
                                                  String query, int page,
                                                  final ResultCallback<JsonObject> callback) {
        // Search
        final Call<JsonObject> call = getApi(activity).searchProducts(query,
                ShopPreferences.getOrder(activity), page);
        // Handle search result
        call.enqueue(new SearchCallback(activity, query, page, callback));
        // return the api call for search
        return call;
    }

    /**
     * Gets the product details.
     *
     * @param activity  The activity.
     * @param id        The product id.
     * @param attribute The product combination.
     * @param callback  The callback.
     */
    public static void getProductDetails(final BaseActivity activity, int id, Integer attribute,
                                         final ResultCallback<JsonObject> callback) {
        // Without booking dates, both date filters are null.
        getProductDetailsWithDates(activity, id, attribute, null, null, callback);
    }

    /**
     * Gets the product details with optional booking dates.
     *
     * @param activity  The activity.
     * @param id        The product id.
     * @param attribute The product combination.
     * @param from      The booking from date.
     * @param to        The booking to date.
     * @param callback  The callback.
     */
    public static void getProductDetailsWithDates(final BaseActivity activity, int id, Integer attribute,
                                                  Long from, Long to,
                                                  final ResultCallback<JsonObject> callback) {
        // No call is returned here, so callers cannot keep or cancel a details request.
        getApi(activity).getProductDetails(id, attribute, from, to)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        // Any failure reported with a Throwable becomes a null result.
                        callback.onResult(null);
                    }

                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call,
                                           @NonNull Response<JsonObject> response) {
                        // Handle unauthorized
                        if (isUnauthorized(response.code())) {
                            // Try to relogin and retry if required
                            ShopRepository.reloginSaved(activity, result -> {
                                // On success the whole request is repeated with the same id,
                                // attribute and dates, and its reply goes through this same
                                // handler.
                                if (result.getValue()) {
                                    // Re-try
                                    getProductDetailsWithDates(activity, id, attribute, from, to, callback);
                                } else {
                                    // The caller gets null before the activity hears that the
                                    // relogin failed.
                                    callback.onResult(null);
                                    activity.onReloginFailed(true);
                                }
                            });
                        } else {
                            // response.body() is passed on with no further check, so it may be
                            // null.
                            callback.onResult(response.body());
                        }
                    }
                });
    }

    /**
     * Related products.
     *
     * @param activity The activity.
     * @param id       The product id.
     * @param callback The callback.
     */
    public static void getRelatedProducts(final BaseActivity activity, int id,
                                          final ResultCallback<JsonArray> callback) {
        // Related products
        final Call<JsonObject> call = getApi(activity).getRelatedProducts(id);
        // Deliver result
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A failure reported with a Throwable yields null.
                callback.onResult(null);
            }

            // This request has no unauthorized handling. Every reply goes straight to the check
            // below.
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                // The result is null unless response.isSuccessful() holds, response.body() exists
                // and it contains a "result" member.
                if (response.isSuccessful() && response.body() != null &&
                        response.body().has("result")) {
                    callback.onResult(response.body().getAsJsonArray("result"));
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Returns the gifts list.
     *
     * @param activity The activity.
     * @param page     The page.
     * @param callback The result callback.
     */
    public static Call<JsonObject> getGiftsList(final BaseActivity activity,
                                                final int page, final boolean home,
                                                final ResultCallback<JsonObject> callback) {
        // Same parameters as the paged product lists: the saved order, and home sent only as true
        // or null.
        final Call<JsonObject> call = getApi(activity).getGiftsList(page, ShopPreferences.getOrder(activity),
                home ? true : null);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.code())) {
                    // Try to relogin and retry if required
                    ShopRepository.reloginSaved(activity, result -> {
                        // A successful relogin repeats the gifts request with the same page and
                        // home. The new call is not returned to the first caller.
                        if (result.getValue()) {
                            // Re-try
                            getGiftsList(activity, page, home, callback);
                        } else {
                            callback.onResult(null);
                            activity.onReloginFailed(true);
                        }
                    });
                } else {
                    // Goes through deliverJsonResult, which turns a JSON null into null.
                    deliverResult(response, callback);
                }
            }
        });
        return call;
    }

    /**
     * Returns the categories.
     *
     * @param activity The activity.
     * @param cat      The category for subcategories, or -1 for all categories.
     * @param callback The callback.
     */
    public static void getCategories(final BaseActivity activity, int cat,
                                     final ResultCallback<JsonArray> callback) {
        // Categories api
        final Call<JsonElement> call = cat > 0 ?
                getApi(activity).getSubcategories(cat) :
                getApi(activity).getCategories();
        // Deliver result
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                                   @NonNull Response<JsonElement> response) {
                // Handle unauthorized
                if (isUnauthorized(response.code())) {
                    // Try to relogin and retry if required
                    ShopRepository.reloginSaved(activity, result -> {
                        // The retry reuses cat, so it makes the same choice again: subcategories
                        // for cat above zero, all categories for zero or below.
                        if (result.getValue()) {
                            // Re-try
                            getCategories(activity, cat, callback);
                        } else {
                            callback.onResult(null);
                            activity.onReloginFailed(true);
                        }
                    });
                } else {
                    // Only a JSON array counts. An object or primitive reply from either endpoint
                    // is delivered as null.
                    final JsonArray js = response.isSuccessful() && response.body() != null &&
                            response.body().isJsonArray() ?
                            response.body().getAsJsonArray() : null;
                    callback.onResult(js);
                }
            }
        });
    }

    /**
     * Gets the full number of categories with its subcategories.
     *
     * @param activity The activity.
     * @param callback The callback with the result.
     */
    public static void getAllCategories(BaseActivity activity,
                                        final ResultCallback<JsonArray> callback) {
        // A non-positive id requests the categories without a parent filter
        getCategories(activity, -1, callback);
    }

    /**
     * Gets the current app home.
     *
     * @param activity The activity.
     * @param callback The callback.
     */
    public static void getAppHome(final BaseActivity activity,
                                  final ResultCallback<JsonObject> callback) {
        // App home api
        getApi(activity).getAppHome().enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.code())) {
                    // Try to relogin and retry if required
                    ShopRepository.reloginSaved(activity, result -> {
                        if (result.getValue()) {
                            // Re-try
                            getAppHome(activity, callback);
                        } else {
                            callback.onResult(null);
                            activity.onReloginFailed(true);
                        }
                    });
                } else {
                    // Unlike getProductDetails, this also requires response.isSuccessful() before
                    // passing response.body() on.
                    final JsonObject js = response.isSuccessful() && response.body() != null ?
                            response.body() : null;
                    callback.onResult(js);
                }
            }
        });
    }

    /**
     * Gets the manufacturers.
     *
     * @param activity The activity.
     * @param page     The page to retrieve.
     * @param callback The callback with the result.
     */
    public static Call<JsonObject> getManufacturers(BaseActivity activity, int page,
                                                    ResultCallback<JsonObject> callback) {
        // Manufacturers
        final Call<JsonObject> call = getApi(activity).getManufacturers(page);
        // Handle result
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.code())) {
                    // Try to relogin and retry if required
                    ShopRepository.reloginSaved(activity, result -> {
                        if (result.getValue()) {
                            // Re-try
                            getManufacturers(activity, page, callback);
                        } else {
                            callback.onResult(null);
                            activity.onReloginFailed(true);
                        }
                    });
                } else {
                    // response.body() is passed on without checking response.isSuccessful(), so it
                    // may be null.
                    callback.onResult(response.body());
                }
            }
        });
        return call;
    }

    /**
     * Gets the manufacturer products.
     *
     * @param activity The activity.
     * @param id       The id.
     * @param page     The page to retrieve.
     * @param home     If it is called from home.
     * @param callback The callback with the result.
     */
    public static Call<JsonObject> getManufacturerProducts(BaseActivity activity, int id,
                                                           int page, boolean home,
                                                           ResultCallback<JsonObject> callback) {
        // The order always comes from the saved preference, and home is true or null.
        final Call<JsonObject> call = getApi(activity).getManufacturerProducts(id, page,
                ShopPreferences.getOrder(activity), home ? true : null);
        // Handle result
        call.enqueue(new ManufacturerProductsCallback(activity, id, page, home, callback));
        // return the api call
        return call;
    }

    /**
     * Requests a quote of the product.
     *
     * @param activity The activity.
     * @param id       The product id.
     * @param fields   The fields.
     * @param callback The callback with the result.
     */
    public static void requestQuote(final BaseActivity activity, int id, List<CustomField> fields,
                                    ResultCallback<ApiResult<Boolean>> callback) {
        // Create the attachments
        HashMap<String, RequestBody> map = new HashMap<>();
        // buildRequestParts fills map and parts from fields. Both start empty on every attempt,
        // including the retry after relogin.
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (!CustomField.buildRequestParts(fields, map, parts)) {
            // Nothing is sent when the fields cannot be turned into request parts. The caller gets
            // false with the generic error.
            callback.onResult(new ApiResult<>(false, activity.getString(R.string.restapi_error)));
            return;
        }
        // Response handler
        Callback<JsonElement> handler = new Callback<JsonElement>() {
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A Throwable failure reports false with the generic error, never a null result.
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.restapi_error)));
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                                   @NonNull Response<JsonElement> response) {
                // Handle unauthorized
                if (isUnauthorized(response.code())) {
                    // Try to relogin and retry if required
                    ShopRepository.reloginSaved(activity, result -> {
                        // The retry calls requestQuote again, which rebuilds map and parts from
                        // the same fields.
                        if (result.getValue()) {
                            // Re-try
                            requestQuote(activity, id, fields, callback);
                        } else {
                            // A failed relogin also reports false with the generic error, and only
                            // then tells the activity.
                            callback.onResult(new ApiResult<>(false, activity.getString(R.string.restapi_error)));
                            activity.onReloginFailed(true);
                        }
                    });
                } else if (response.body() != null && response.isSuccessful()) {
                    // Success needs both response.body() and response.isSuccessful(). The message
                    // is the empty string.
                    callback.onResult(new ApiResult<>(true, ""));
                } else {
                    // Get error message
                    String message = null;
                    // Otherwise a server message is read from response.errorBody(). Without one,
                    // the generic error is used.
                    final ResponseBody body = response.errorBody();
                    if (body != null) {
                        try {
                            String js = body.string();
                            // This throws when the text is not JSON or is not an object. The catch
                            // below then leaves message null.
                            JsonObject o = new JsonParser().parse(js).getAsJsonObject();
                            message = ApiHelper.getErrorMessage(o);
                        } catch (Exception e) {
                            // Any exception while reading or parsing falls back to the generic
                            // message below.
                            e.printStackTrace();
                        }
                    }
                    // The generic error is also used when getErrorMessage returns null.
                    callback.onResult(new ApiResult<>(false, message != null ? message :
                            activity.getString(R.string.restapi_error)));
                }
            }
        };
        // Create call
        final boolean empty = parts.isEmpty();
        // With no file parts, the request goes out as requestQuoteSimple without a file array.
        // Otherwise all parts are passed as one array.
        final Call<JsonElement> call = empty ?
                getApi(activity).requestQuoteSimple(id, map) :
                getApi(activity).requestQuote(id, map, parts.toArray(new MultipartBody.Part[0]));
        // Deliver result
        call.enqueue(handler);
    }

    /**
     * The interface for the api.
     */
    public interface ProductApi {

        /**
         * New products api.
         *
         * @param page  The page.
         * @param order The order.
         */
        @GET("new_products")
        Call<JsonObject> getNewProducts(@Query("page") int page,
                                        @Query("order") String order,
                                        @Query("home") Boolean home);

        /**
         * Products api.
         *
         * @param category The category id.
         * @param order    The order.
         * @param page     The page.
         * @param home     If it is called from home.
         * @param query    The optional query.
         */
        @GET("products")
        Call<JsonObject> getProducts(@Query("id_category") int category,
                                     @Query("order") String order, @Query("page") int page,
                                     @Query("home") Boolean home,
                                     @Query("q") String query);

        /**
         * Gets the special offers.
         *
         * @param page  The page.
         * @param order The order.
         * @param home  If it is called from home.
         */
        @GET("special_offers")
        Call<JsonObject> getSpecialOffers(@Query("page") int page,
                                          @Query("order") String order,
                                          @Query("home") Boolean home);

        /**
         * Gets the categories.
         */
        @GET("categories")
        Call<JsonElement> getCategories();

        /**
         * Gets the subcategories
         */
        @GET("categories")
        Call<JsonElement> getSubcategories(@Query("id_category") int parent);

        /**
         * Searches the products.
         *
         * @param query The query.
         * @param order The order.
         * @param page  The pager.
         */
        @GET("search")
        Call<JsonObject> searchProducts(@Query("query") String query,
                                        @Query("order") String order,
                                        @Query("page") int page);

        /**
         * Gets the products details.
         *
         * @param id   The id.
         * @param attr The optional product combination.
         * @param from The optional booking from date.
         * @param to   The optional booking to date.
         */
        @GET("products/{id}")
        Call<JsonObject> getProductDetails(@Path("id") Integer id,
                                           @Query("filter[id_product_attribute]") Integer attr,
                                           @Query("filter[booking_date_from]") Long from,
                                           @Query("filter[booking_date_to]") Long to);

        /**
         * Gets the related products.
         *
         * @param id The product id.
         */
        @GET("related_products/{id}")
        Call<JsonObject> getRelatedProducts(@Path("id") Integer id);

        /**
         * Returns the gifts list.
         *
         * @param page The page.
         * @return The api call.
         */
        @GET("fidelity/gifts_list")
        Call<JsonObject> getGiftsList(@Query("page") int page,
                                      @Query("order") String order,
                                      @Query("home") Boolean home);

        /**
         * Returns the manufacturers.
         */
        @GET("manufacturers")
        Call<JsonObject> getManufacturers(@Query("page") int page);

        /**
         * Gets the manufacturer products.
         */
        @GET("manufacturer_products")
        Call<JsonObject> getManufacturerProducts(
                @Query("manufacturer_id") int id,
                @Query("page") int page,
                @Query("order") String order,
                @Query("home") Boolean home);

        /**
         * Requests a quote of the product.
         *
         * @param id    The product id.
         * @param parts The parameter.
         * @return The api call.
         */
        @Multipart
        @POST("request/quote/{id}")
        Call<JsonElement> requestQuoteSimple(@Path("id") int id,
                                             @PartMap Map<String, RequestBody> parts);

        /**
         * Requests a quote of the product.
         *
         * @param id    The product id.
         * @param parts The parameter.
         * @param files The files.
         * @return The api call.
         */
        @Multipart
        @POST("request/quote/{id}")
        Call<JsonElement> requestQuote(@Path("id") int id,
                                       @PartMap Map<String, RequestBody> parts,
                                       @Part MultipartBody.Part[] files);

        /**
         * Gets the app home.
         */
        @GET("app_home")
        Call<JsonObject> getAppHome();
    }
}
