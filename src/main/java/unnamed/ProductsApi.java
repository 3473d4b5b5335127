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
        return getRetrofit(context).b(ProductsApi.ProductApi.class);
    }


    /**
     * Deliver the api call result.
     */
    public static void deliverJsonResult(@NonNull zf4<JsonObject> response,
                                         ResultCallback<JsonObject> callback) {
        // Null is passed on both when there is no value and when the value is a JSON null, so
        // callers need only one null check.
        JsonObject json = response.a() != null && response.a() != null
                && !response.a().isJsonNull() ?
                response.a() : null;
        // No other property of the response is checked here. Only response.a() decides between the
        // object and null.
        callback.onResult(json);
    }

    /**
     * Deliver the api call result.
     */
    public static void deliverResult(zf4 response,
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
    public static jf4<JsonObject> getNewProducts(final BaseActivity activity, final int page,
                                                 final boolean home,
                                                 final ResultCallback<JsonObject> callback) {
        // Newest products
        final jf4<JsonObject> call = getApi(activity).getNewProducts(page, ShopPreferences.getOrder(activity),
                home ? true : null);
        // Deliver result
        call.b0(new NewProductsCallback(activity, page, home, callback));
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
    public static jf4<JsonObject> getProducts(final BaseActivity activity, int category,
                                              String order, String query, int page,
                                              boolean home,
                                              final ResultCallback<JsonObject> callback) {
        // Products, with the saved order when none is given
        final jf4<JsonObject> call = getApi(activity)
                .getProducts(category, order != null ? order : ShopPreferences.getOrder(activity), page,
                        home ? true : null, query);
        // Handle result
        call.b0(new ProductsCallback(activity, category, order, query, page, home, callback));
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
    public static jf4<JsonObject> getSpecialOffers(final BaseActivity activity, final int page,
                                                   final boolean home,
                                                   final ResultCallback<JsonObject> callback) {
        // home is passed as true or null, never as false, the same as in the other paged lists.
        final jf4<JsonObject> call = getApi(activity)
                .getSpecialOffers(page, ShopPreferences.getOrder(activity), home ? true : null);
        // The callback keeps page and home so that a relogin can repeat this same request.
        call.b0(new SpecialOffersCallback(activity, page, home, callback));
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
    public static jf4<JsonObject> searchProducts(final BaseActivity activity,
                                                 String query, int page,
                                                 final ResultCallback<JsonObject> callback) {
        // Search
        final jf4<JsonObject> call = getApi(activity).searchProducts(query,
                ShopPreferences.getOrder(activity), page);
        // Handle search result
        call.b0(new SearchCallback(activity, query, page, callback));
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
                .b0(new lf4<JsonObject>() {
                    @Override
                    public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
                        // Any failure reported with a Throwable becomes a null result.
                        callback.onResult(null);
                    }

                    @Override
                    public void b(@NonNull jf4<JsonObject> call,
                                  @NonNull zf4<JsonObject> response) {
                        // Handle unauthorized
                        if (isUnauthorized(response.b())) {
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
                            // response.a() is passed on with no further check, so it may be null.
                            callback.onResult(response.a());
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
        final jf4<JsonObject> call = getApi(activity).getRelatedProducts(id);
        // Deliver result
        call.b0(new lf4<JsonObject>() {
            @Override
            public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
                // A failure reported with a Throwable yields null.
                callback.onResult(null);
            }

            // This request has no unauthorized handling. Every reply goes straight to the check
            // below.
            @Override
            public void b(@NonNull jf4<JsonObject> call,
                          @NonNull zf4<JsonObject> response) {
                // The result is null unless response.f() holds, response.a() exists and it
                // contains a "result" member.
                if (response.f() && response.a() != null &&
                        response.a().has("result")) {
                    callback.onResult(response.a().getAsJsonArray("result"));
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
    public static jf4<JsonObject> getGiftsList(final BaseActivity activity,
                                               final int page, final boolean home,
                                               final ResultCallback<JsonObject> callback) {
        // Same parameters as the paged product lists: the saved order, and home sent only as true
        // or null.
        final jf4<JsonObject> call = getApi(activity).getGiftsList(page, ShopPreferences.getOrder(activity),
                home ? true : null);
        call.b0(new lf4<JsonObject>() {
            @Override
            public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void b(@NonNull jf4<JsonObject> call,
                          @NonNull zf4<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.b())) {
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
        final jf4<JsonElement> call = cat > 0 ?
                getApi(activity).getSubcategories(cat) :
                getApi(activity).getCategories();
        // Deliver result
        call.b0(new lf4<JsonElement>() {
            @Override
            public void a(@NonNull jf4<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void b(@NonNull jf4<JsonElement> call,
                          @NonNull zf4<JsonElement> response) {
                // Handle unauthorized
                if (isUnauthorized(response.b())) {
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
                    final JsonArray js = response.f() && response.a() != null &&
                            response.a().isJsonArray() ?
                            response.a().getAsJsonArray() : null;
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
        getApi(activity).getAppHome().b0(new lf4<JsonObject>() {
            @Override
            public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void b(@NonNull jf4<JsonObject> call,
                          @NonNull zf4<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.b())) {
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
                    // Unlike getProductDetails, this also requires response.f() before passing
                    // response.a() on.
                    final JsonObject js = response.f() && response.a() != null ?
                            response.a() : null;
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
    public static jf4<JsonObject> getManufacturers(BaseActivity activity, int page,
                                                   ResultCallback<JsonObject> callback) {
        // Manufacturers
        final jf4<JsonObject> call = getApi(activity).getManufacturers(page);
        // Handle result
        call.b0(new lf4<JsonObject>() {
            @Override
            public void a(@NonNull jf4<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void b(@NonNull jf4<JsonObject> call,
                          @NonNull zf4<JsonObject> response) {
                // Handle unauthorized
                if (isUnauthorized(response.b())) {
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
                    // response.a() is passed on without checking response.f(), so it may be null.
                    callback.onResult(response.a());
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
    public static jf4<JsonObject> getManufacturerProducts(BaseActivity activity, int id,
                                                          int page, boolean home,
                                                          ResultCallback<JsonObject> callback) {
        // The order always comes from the saved preference, and home is true or null.
        final jf4<JsonObject> call = getApi(activity).getManufacturerProducts(id, page,
                ShopPreferences.getOrder(activity), home ? true : null);
        // Handle result
        call.b0(new ManufacturerProductsCallback(activity, id, page, home, callback));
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
        HashMap<String, lb4> map = new HashMap<>();
        // buildRequestParts fills map and parts from fields. Both start empty on every attempt,
        // including the retry after relogin.
        List<gb4.b> parts = new ArrayList<>();
        if (!CustomField.buildRequestParts(fields, map, parts)) {
            // Nothing is sent when the fields cannot be turned into request parts. The caller gets
            // false with the generic error.
            callback.onResult(new ApiResult<>(false, activity.getString(R.string.restapi_error)));
            return;
        }
        // Response handler
        lf4<JsonElement> handler = new lf4<JsonElement>() {
            @Override
            public void a(@NonNull jf4<JsonElement> call, @NonNull Throwable t) {
                // A Throwable failure reports false with the generic error, never a null result.
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.restapi_error)));
            }

            @Override
            public void b(@NonNull jf4<JsonElement> call,
                          @NonNull zf4<JsonElement> response) {
                // Handle unauthorized
                if (isUnauthorized(response.b())) {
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
                } else if (response.a() != null && response.f()) {
                    // Success needs both response.a() and response.f(). The message is the empty
                    // string.
                    callback.onResult(new ApiResult<>(true, ""));
                } else {
                    // Get error message
                    String message = null;
                    // Otherwise a server message is read from response.d(). Without one, the
                    // generic error is used.
                    final nb4 body = response.d();
                    if (body != null) {
                        try {
                            String js = body.w();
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
        final jf4<JsonElement> call = empty ?
                getApi(activity).requestQuoteSimple(id, map) :
                getApi(activity).requestQuote(id, map, parts.toArray(new gb4.b[0]));
        // Deliver result
        call.b0(handler);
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
        @ng4("new_products")
        jf4<JsonObject> getNewProducts(@bh4("page") int page,
                                       @bh4("order") String order,
                                       @bh4("home") Boolean home);

        /**
         * Products api.
         *
         * @param category The category id.
         * @param order    The order.
         * @param page     The page.
         * @param home     If it is called from home.
         * @param query    The optional query.
         */
        @ng4("products")
        jf4<JsonObject> getProducts(@bh4("id_category") int category,
                                    @bh4("order") String order, @bh4("page") int page,
                                    @bh4("home") Boolean home,
                                    @bh4("q") String query);

        /**
         * Gets the special offers.
         *
         * @param page  The page.
         * @param order The order.
         * @param home  If it is called from home.
         */
        @ng4("special_offers")
        jf4<JsonObject> getSpecialOffers(@bh4("page") int page,
                                         @bh4("order") String order,
                                         @bh4("home") Boolean home);

        /**
         * Gets the categories.
         */
        @ng4("categories")
        jf4<JsonElement> getCategories();

        /**
         * Gets the subcategories
         */
        @ng4("categories")
        jf4<JsonElement> getSubcategories(@bh4("id_category") int parent);

        /**
         * Searches the products.
         *
         * @param query The query.
         * @param order The order.
         * @param page  The pager.
         */
        @ng4("search")
        jf4<JsonObject> searchProducts(@bh4("query") String query,
                                       @bh4("order") String order,
                                       @bh4("page") int page);

        /**
         * Gets the products details.
         *
         * @param id   The id.
         * @param attr The optional product combination.
         * @param from The optional booking from date.
         * @param to   The optional booking to date.
         */
        @ng4("products/{id}")
        jf4<JsonObject> getProductDetails(@ah4("id") Integer id,
                                          @bh4("filter[id_product_attribute]") Integer attr,
                                          @bh4("filter[booking_date_from]") Long from,
                                          @bh4("filter[booking_date_to]") Long to);

        /**
         * Gets the related products.
         *
         * @param id The product id.
         */
        @ng4("related_products/{id}")
        jf4<JsonObject> getRelatedProducts(@ah4("id") Integer id);

        /**
         * Returns the gifts list.
         *
         * @param page The page.
         * @return The api call.
         */
        @ng4("fidelity/gifts_list")
        jf4<JsonObject> getGiftsList(@bh4("page") int page,
                                     @bh4("order") String order,
                                     @bh4("home") Boolean home);

        /**
         * Returns the manufacturers.
         */
        @ng4("manufacturers")
        jf4<JsonObject> getManufacturers(@bh4("page") int page);

        /**
         * Gets the manufacturer products.
         */
        @ng4("manufacturer_products")
        jf4<JsonObject> getManufacturerProducts(
                @bh4("manufacturer_id") int id,
                @bh4("page") int page,
                @bh4("order") String order,
                @bh4("home") Boolean home);

        /**
         * Requests a quote of the product.
         *
         * @param id    The product id.
         * @param parts The parameter.
         * @return The api call.
         */
        @tg4
        @wg4("request/quote/{id}")
        jf4<JsonElement> requestQuoteSimple(@ah4("id") int id,
                                            @zg4() Map<String, lb4> parts);

        /**
         * Requests a quote of the product.
         *
         * @param id    The product id.
         * @param parts The parameter.
         * @param files The files.
         * @return The api call.
         */
        @tg4
        @wg4("request/quote/{id}")
        jf4<JsonElement> requestQuote(@ah4("id") int id,
                                      @zg4() Map<String, lb4> parts,
                                      @yg4 gb4.b[] files);

        /**
         * Gets the app home.
         */
        @ng4("app_home")
        jf4<JsonObject> getAppHome();
    }
}
