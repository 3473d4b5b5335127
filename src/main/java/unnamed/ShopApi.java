/*
 * Wraps the shop backend's cart and checkout endpoints in static methods that build a JSON or
 * multipart body, get a ShopService from ApiHelper.getClient, enqueue the call and report the
 * outcome through a ResultCallback. Every result arrives asynchronously; addToCart and
 * addBookingToCart return the enqueued Call, and the other request methods return nothing. Most
 * methods answer an unauthorized code by calling ShopRepository.reloginSaved and repeating the
 * request once the relogin succeeds. If the relogin fails they report a failure and call
 * onSessionExpired(true). The three cart reads, setCartDelivery, authorize and
 * sendMailNotification skip that step.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mr_apps.mrshop.base.view.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class ShopApi extends ApiHelper {
    // Endpoints of the shop backend
    public interface ShopService {

        /**
         * These paths are relative, so Retrofit resolves them against the base URL of the client
         * that getService creates the service from.
         */
        @POST("reorder")
        Call<JsonObject> reorder(@Body JsonObject jsonObject);

        @POST("mail_notifications")
        Call<JsonObject> sendMailNotification(@Body JsonObject jsonObject);

        /**
         * This is declared as JsonElement rather than JsonArray, so any JSON reply still converts
         * and AllowedCarriersCallback can check its shape itself.
         */
        @GET("allowed_carriers")
        Call<JsonElement> getAllowedCarriers();

        @POST("cart")
        Call<JsonObject> setCartDelivery(@Body JsonObject jsonObject);

        @GET("cart")
        Call<JsonObject> getCart();

        /**
         * This uses the same GET cart path as getCart, with payment_method added as a query
         * parameter; Retrofit leaves out a query parameter whose value is null.
         */
        @GET("cart")
        Call<JsonObject> getCartForPaymentMethod(
                @Query("payment_method") String paymentMethod);

        /**
         * cart_summary takes the same payment_method query parameter as getCartForPaymentMethod.
         */
        @GET("cart_summary")
        Call<JsonObject> getCartSummary(
                @Query("payment_method") String paymentMethod);

        /**
         * This uses the same POST cart path as setCartDelivery; only the body built by addToCart
         * or addBookingToCart differs.
         */
        @POST("cart")
        Call<JsonObject> addProductToCart(@Body JsonObject jsonObject);

        /**
         * This is a JsonElement for the same reason as getAllowedCarriers: PickupPointsCallback
         * checks whether the reply is an array.
         */
        @GET("fermopoints")
        Call<JsonElement> getPickupPoints(@Query("lat") double latitude,
                                          @Query("lng") double longitude,
                                          @Query("radius") int radiusMeters);

        /**
         * Saving posts to the same fermopoints path that the lookup reads with GET.
         */
        @POST("fermopoints")
        Call<JsonObject> saveFermopoint(@Body JsonObject jsonObject);

        /**
         * This method is declared with no body parameter, and the reply is converted straight to a
         * JsonArray.
         */
        @POST("cart/payment_methods")
        Call<JsonArray> getPaymentMethods();

        @POST
        Call<ResponseBody> authorize(@Header("Origin") String origin,
                                     @Header("Referer") String referer,
                                     @Url String url,
                                     @Body RequestBody body);

        @GET("checkout_custom_fields")
        Call<JsonObject> getCheckoutFields();

        @POST("cart/init_payment")
        Call<JsonObject> initPayment(@Body JsonObject jsonObject);

        /**
         * The two multipart variants differ only in the file parts; postCheckoutFields picks this
         * one when there are no files to send.
         */
        @Multipart
        @POST("checkout_custom_fields")
        Call<JsonElement> postCheckoutFieldsOnly(@PartMap Map<String, RequestBody> params);

        @Multipart
        @POST("checkout_custom_fields")
        Call<JsonElement> postCheckoutFields(
                @PartMap Map<String, RequestBody> params,
                @Part MultipartBody.Part[] fileParts);

        @POST("cart/coupon/apply")
        Call<JsonObject> applyCoupon(@Body JsonObject jsonObject);

        @POST("cart/coupon/remove")
        Call<JsonObject> removeCoupon(@Body JsonObject jsonObject);

        /**
         * Each payment step posts a JsonObject and gets one back, and the callers read its
         * reference key.
         */
        @POST("cart/validate_webgateway")
        Call<JsonObject> validateWebGateway(@Body JsonObject jsonObject);

        @POST("cart/validate_paypal")
        Call<JsonObject> validatePaypal(@Body JsonObject jsonObject);

        @POST("cart/confirm_payment_stripe")
        Call<JsonObject> confirmStripePayment(@Body JsonObject jsonObject);

        @POST("cart/validate_stripe")
        Call<JsonObject> validateStripe(@Body JsonObject jsonObject);

        @POST("cart/post_payment")
        Call<JsonObject> postPayment(@Body JsonObject jsonObject);
    }

    /**
     * This builds a new Retrofit proxy on every call from the Retrofit instance that
     * ApiHelper.getClient returns; ShopApi keeps no service of its own.
     */
    public static ShopService getService(Context context) {
        return getClient(context).create(ShopService.class);
    }

    /**
     * There is no relogin step. The callback gets null from the onFailure override, otherwise
     * whatever response.body() holds, which may itself be null.
     */
    public static void getCartSummary(Context context, String paymentMethod, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        Call<JsonObject> call = service.getCartSummary(paymentMethod);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                callback.onResult(response.body());
            }
        });
    }

    /**
     * Same contract as getCartSummary: null from the onFailure override, otherwise response.body()
     * as is, with no unauthorized handling.
     */
    public static void getCart(Context context, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        Call<JsonObject> call = service.getCart();

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                callback.onResult(response.body());
            }
        });
    }

    /**
     * This follows the same contract as getCart, but asks for the cart as seen with the given
     * paymentMethod: null from the onFailure override, otherwise response.body(), with no relogin.
     */
    public static void getCartForPaymentMethod(Context context, String paymentMethod, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        Call<JsonObject> call = service.getCartForPaymentMethod(paymentMethod);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                callback.onResult(response.body());
            }
        });
    }

    /**
     * Only the ids that are non-zero are sent, so 0 means the field is left out. For example,
     * carrierId 5 with both address ids 0 posts {id_carrier: 5}. The callback gets null on
     * failure, otherwise response.body() as it is, and an unauthorized reply triggers no relogin.
     */
    public static void setCartDelivery(Context context,
                                       int carrierId,
                                       int invoiceAddressId,
                                       int deliveryAddressId,
                                       ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        JsonObject body = new JsonObject();
        if (carrierId != 0) {
            body.addProperty("id_carrier", carrierId);
        }

        if (invoiceAddressId != 0) {
            body.addProperty("id_address_invoice", invoiceAddressId);
        }

        if (deliveryAddressId != 0) {
            body.addProperty("id_address_delivery", deliveryAddressId);
        }

        Call<JsonObject> call = service.setCartDelivery(body);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {
                callback.onResult(response.body());
            }
        });
    }

    /**
     * All reply handling, relogin included, is in AllowedCarriersCallback, which gives the
     * callback a JsonArray or null.
     */
    public static void getAllowedCarriers(BaseActivity activity, ResultCallback<JsonArray> callback) {
        Callback<JsonElement> listener = new AllowedCarriersCallback(
            activity,
            callback);

        ShopService service = getService(activity);
        Call<JsonElement> call = service.getAllowedCarriers();

        call.enqueue(listener);
    }

    /**
     * Posts the given body as form-encoded data and reports the response text as a String. When
     * the reply has a body, each set-cookie header is handed to the WebView CookieManager and the
     * set is stored through SessionCookies.saveCookies before the body is read. Null means a
     * transport failure, a missing body or an IOException while reading it. There is no relogin
     * step.
     */
    public static void authorize(BaseActivity activity,
                                 String url,
                                 String basicAuth,
                                 String body,
                                 ResultCallback<String> callback) {

        // The string is sent as it is, so the caller must pass it already form-encoded.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), body);

        ShopService service = getService(activity);
        Call<ResponseBody> call = service.authorize(
            url,
                url,
            basicAuth,
            requestBody
        );

        Callback<ResponseBody> listener = new Callback<ResponseBody>() {

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {

                // A null response.body() yields null without touching cookies.
                if (response.body() == null) {
                    callback.onResult(null);
                }

                else {

                    try {
                        // The key is looked up in lower case, which matches the names that
                        // OkHttp's toMultimap produces.
                        List<String> cookies = response.headers().toMultimap().get("set-cookie");

                        if (cookies != null && !cookies.isEmpty()) {

                            // The HashSet drops repeated header values before the set is saved.
                            Set<String> cookieSet = new HashSet<>();

                            // Hand the received cookies to the WebView and keep them for later
                            // calls
                            for (String cookie : cookies) {

                                cookieSet.add(cookie);

                                Log.v("OkHttp", "Retrieved header in authorize: " + cookie);
                                CookieManager.getInstance().setCookie(basicAuth, cookie);
                            }

                            // saveCookies is not called when the reply sets no cookie.
                            SessionCookies.saveCookies(activity, cookieSet);
                        }

                        // string() reads the whole stream once and is the step that can throw
                        // IOException; the cookies are already stored by then.
                        callback.onResult(response.body().string());
                    }

                    catch (IOException e) {
                        // The error is logged and reported as null, the same value as a missing
                        // body.
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                }
            }
        };

        call.enqueue(listener);
    }

    /**
     * Reply handling, relogin included, is left to PaymentMethodsCallback.
     */
    public static void getPaymentMethods(BaseActivity activity, ResultCallback<JsonArray> callback) {
        ShopService service = getService(activity);
        Call<JsonArray> call = service.getPaymentMethods();

        call.enqueue(new PaymentMethodsCallback(
            activity,
            callback));
    }

    /**
     * Posts payment_method, note and an optional extra object to cart/init_payment. A null hashObj
     * is sent as an empty note, and a null extra leaves the extra key out. For example, methodId
     * m1 with a null hashObj and a null extra sends payment_method m1 and an empty note.
     * InitPaymentCallback stores the reply's cookies and passes the body on.
     */
    public static void initPayment(BaseActivity activity, String methodId, String hashObj,
                                   JsonObject extra, ResultCallback<JsonObject> callback) {
        ShopService service = getService(activity);
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("payment_method", methodId);
        requestBody.addProperty("note", hashObj != null ? hashObj : "");
        if (extra != null) {
            requestBody.add("extra", extra);
        }
        Call<JsonObject> call = service.initPayment(requestBody);
        call.enqueue(new InitPaymentCallback(activity, methodId, hashObj, callback));
    }


    /**
     * This is shorthand for initPayment with no extra object; InitPaymentRetry uses it to resend
     * after a relogin.
     */
    public static void initPaymentSimple(BaseActivity activity, String methodId, String hashObj,
                                         ResultCallback<JsonObject> callback) {
        initPayment(activity, methodId, hashObj, null, callback);
    }

    /**
     * The same latitude, longitude and radius go both into the query and into
     * PickupPointsCallback, which needs them to repeat the lookup after a relogin.
     */
    public static void getPickupPoints(BaseActivity activity,
                                       double latitude,
                                       double longitude,
                                       int radius,
                                       ResultCallback<JsonArray> callback) {

        Callback<JsonElement> listener = new PickupPointsCallback(
            activity,
                latitude,
                longitude,
                radius,
            callback);

        ShopService service = getService(activity);
        Call<JsonElement> call = service.getPickupPoints(
                latitude,
                longitude,
                radius);

        call.enqueue(listener);
    }

    /**
     * Wraps the PickupPoint as {point: {...}}, with the point's own fields read through its
     * getters and its address object nested under the key a. Both point and point.getAddress()
     * must be non-null, because both are dereferenced before the request is built.
     * StorePointCallback passes the reply body on and resends the same point after a relogin.
     */
    public static void saveFermopoint(BaseActivity activity,
                                      PickupPoint point,
                                      ResultCallback<JsonObject> callback) {

        Callback<JsonObject> listener = new StorePointCallback(
                activity,
                point,
                callback);

        JsonObject fermoPoint = new JsonObject();
        fermoPoint.addProperty("id", point.getId());
        fermoPoint.addProperty("t", point.getT());
        fermoPoint.addProperty("n", point.getN());
        fermoPoint.addProperty("p", point.getP());
        fermoPoint.addProperty("s", point.getS());
        fermoPoint.addProperty("lt", point.getLatitude());
        fermoPoint.addProperty("ln", point.getLongitude());
        fermoPoint.addProperty("c", point.getC());
        fermoPoint.addProperty("r", point.getR());
        fermoPoint.addProperty("d", point.getD());

        JsonObject pointAddress = new JsonObject();
        pointAddress.addProperty("s", point.getAddress().getS());
        pointAddress.addProperty("e", point.getAddress().getE());
        pointAddress.addProperty("c", point.getAddress().getC());
        pointAddress.addProperty("p", point.getAddress().getP());
        pointAddress.addProperty("d", point.getAddress().getD());
        pointAddress.addProperty("l", point.getAddress().getL());
        fermoPoint.add("a", pointAddress);

        JsonObject params = new JsonObject();
        params.add("point", fermoPoint);

        ShopService service = getService(activity);
        Call<JsonObject> call = service.saveFermopoint(params);
        call.enqueue(listener);
    }

    /**
     * The result value is true only when the body is present and response.code() equals 200. Every
     * other outcome yields false with a message.
     */
    public static void sendMailNotification(BaseActivity activity,
                                            int productId,
                                            int attributeId,
                                            String userEmail,
                                            ResultCallback<ApiResult<Boolean>> callback) {
        ShopService service = getService(activity);

        // id_product_attribute is always sent here, even when attributeId is 0, unlike in
        // addToCart.
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_product", productId);
        requestBody.addProperty("id_product_attribute", attributeId);

        // customer_email is left out only when userEmail is null; an empty string is still sent.
        if (userEmail != null) {
            requestBody.addProperty("customer_email", userEmail);
        }

        Call<JsonObject> call = service.sendMailNotification(requestBody);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {

                // The onFailure override always yields false with the localized
                // mail_notification_error text.
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.mail_notification_error)));
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                JsonObject jObject = response.body();
                // Retrofit fills body() only for 2xx replies, so a non-null body here means a 2xx
                // code.
                if (jObject != null) {

                    String message = jObject.get("message").getAsString();

                    // Among 2xx codes only 200 counts as success: a 201 with a body reports false
                    // with the server's message.
                    if (response.code() == 200) callback.onResult(new ApiResult<>(true, message));
                    else callback.onResult(new ApiResult<>(false, message));
                }

                else {
                    // Without a body, take the message from the error body when there is one
                    String errorMessage = activity.getString(R.string.base_server_error);
                    try {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            // string() consumes the error body and may throw IOException, which
                            // the catch below handles.
                            String errorString = errorBody.string();

                            if (errorString != null && !errorString.isEmpty()) {
                                JsonParser jsonParser = new JsonParser();
                                // Malformed JSON or a reply that is not an object throws a
                                // RuntimeException here, which the catch absorbs while
                                // errorMessage keeps base_server_error.
                                JsonObject responseJson = jsonParser.parse(errorString)
                                        .getAsJsonObject();

                                if (responseJson.has("message")) {
                                    errorMessage = responseJson.get("message").getAsString();
                                }
                            }
                        }
                    }

                    catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                    finally {
                        // The finally block runs on every path through the try, so this branch
                        // reports once, with either the server's message or base_server_error.
                        callback.onResult(new ApiResult<>(false, errorMessage));
                    }
                }
            }
        });
    }

    /**
     * Fetches checkout_custom_fields and parses the reply with PaymentMethod.listFromJson. On an
     * unauthorized code it relogs and calls itself again with the same callback. A failed relogin,
     * a transport failure and an unsuccessful or empty reply all give a null list with the
     * base_server_error text. A failed relogin also calls onSessionExpired(true).
     */
    public static void getCheckoutFields(BaseActivity activity, ResultCallback<ApiResult<List<PaymentMethod>>> callback) {

        ShopService service = getService(activity);
        Call<JsonObject> call = service.getCheckoutFields();

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                getCheckoutFields(activity, callback);
                            }

                            else {

                                callback.onResult(new ApiResult<>(null,
                                        activity.getString(R.string.base_server_error)));
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {

                    // PaymentMethod.listFromJson runs only when response.body() is non-null and
                    // response.isSuccessful() is true. An empty message string goes with a
                    // successful list.
                    if (response.body() != null && response.isSuccessful()) {

                        List<PaymentMethod> methods = PaymentMethod.listFromJson(response.body());
                        callback.onResult(new ApiResult<>(methods, ""));
                    }

                    else {

                        callback.onResult(new ApiResult<>(null,
                                activity.getString(R.string.base_server_error)));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(null,
                        activity.getString(R.string.base_server_error)));
            }
        });
    }

    /**
     * Sends the custom fields for one checkout step as multipart form data and reports true or
     * false with a message. CustomField.buildRequestParts first fills the text part map and the
     * file part list. If it returns false, nothing is sent and the caller gets false with
     * base_server_error straight away. The step key is added as the step part, and the file-part
     * endpoint is used only when files exist. Unauthorized replies relog and repeat the call with
     * the same step and fields.
     */
    public static void postCheckoutFields(BaseActivity activity,
                                          PaymentMethod.CheckoutStep step,
                                          List<CustomField> fields,
                                          ResultCallback<ApiResult<Boolean>> callback) {

        Callback<JsonElement> listener = new Callback<JsonElement>() {

            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                                   @NonNull Response<JsonElement> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                postCheckoutFields(activity, step, fields, callback);
                            }

                            else {

                                callback.onResult(new ApiResult<>(false,
                                        activity.getString(R.string.base_server_error)));
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {

                    if (response.body() != null && response.isSuccessful()) {

                        callback.onResult(new ApiResult<>(true, ""));
                    }

                    else {

                        String message = null;
                        if (response.body() != null && response.body().isJsonObject()) {

                            message = ApiHelper.getMessage(
                                    response.body().getAsJsonObject());
                        }

                        // The fallback to base_server_error means a false result here never
                        // carries a null message.
                        if (message == null) {

                            message = activity.getString(R.string.base_server_error);
                        }

                        callback.onResult(new ApiResult<>(false, message));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call,
                                  @NonNull Throwable t) {

                callback.onResult(new ApiResult<>(false,
                        activity.getString(R.string.base_server_error)));
            }
        };

        Map<String, RequestBody> params = new HashMap<>();
        // Both collections are filled in place by CustomField.buildRequestParts, and fileParts
        // then decides which endpoint variant is called.
        List<MultipartBody.Part> fileParts = new ArrayList<>();

        // This check runs before the step part is added or the service is built, so a false result
        // ends the method on the caller's thread with no network work.
        if (!CustomField.buildRequestParts(fields, params, fileParts)) {

            callback.onResult(new ApiResult<>(false,
                    activity.getString(R.string.base_server_error)));
            return;
        }

        MediaType textMediaType = MediaType.parse("text/plain");
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        RequestBody stepBody = RequestBody.create(textMediaType, step.getKey().getBytes());
        // If buildRequestParts already put an entry under the key step, this put replaces it.
        params.put("step", stepBody);

        ShopService service = getService(activity);
        Call<JsonElement> call;

        if (fileParts.isEmpty()) {

            call = service.postCheckoutFieldsOnly(params);
        }

        else {

            call = service.postCheckoutFields(
                    params,
                    fileParts.toArray(new MultipartBody.Part[0]));
        }

        call.enqueue(listener);
    }

    /**
     * Posts the code as coupon_code. ApplyCouponCallback tracks it, relogs on an unauthorized code
     * and reports either the body or an error message.
     */
    public static void applyCoupon(BaseActivity activity,
                                   String coupon,
                                   ResultCallback<ApiResult<JsonObject>> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("coupon_code", coupon);

        Call<JsonObject> call = service.applyCoupon(requestBody);

        call.enqueue(new ApplyCouponCallback(
            activity,
            coupon,
            callback));
    }

    /**
     * This has the same request shape as applyCoupon but calls cart/coupon/remove, and
     * RemoveCouponCallback answers it with its removal-specific error text.
     */
    public static void removeCoupon(BaseActivity activity,
                                    String coupon,
                                    ResultCallback<ApiResult<JsonObject>> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("coupon_code", coupon);

        Call<JsonObject> call = service.removeCoupon(requestBody);

        call.enqueue(new RemoveCouponCallback(
            activity,
            coupon,
            callback));
    }

    /**
     * Sends the numeric cart id as id_cart. WebGatewayValidateCallback reports the reply's
     * reference string or null, and repeats the request after a relogin.
     */
    public static void validateWebGateway(BaseActivity activity,
                                          int id_cart,
                                          ResultCallback<String> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_cart", id_cart);

        Call<JsonObject> call = service.validateWebGateway(requestBody);

        call.enqueue(new WebGatewayValidateCallback(
                activity,
                id_cart,
                callback));
    }

    /**
     * cartId is sent under the note key and isSandbox as 1 or 0, and extra is added only when it
     * is non-null. Every argument is also stored in PaypalValidateCallback so that the retry can
     * rebuild this same body.
     */
    public static void validatePaypal(BaseActivity activity,
                                      String cartId,
                                      String paymentNonce,
                                      JsonObject extra,
                                      boolean isSandbox,
                                      ResultCallback<String> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("note", cartId);
        requestBody.addProperty("payment_method_nonce", paymentNonce);
        requestBody.addProperty("sandbox", isSandbox ? 1 : 0);
        if (extra != null) {
            requestBody.add("extra", extra);
        }
        Call<JsonObject> call = service.validatePaypal(requestBody);
        call.enqueue(new PaypalValidateCallback(
                activity,
                cartId,
                paymentNonce,
                extra,
                isSandbox,
                callback));
    }

    /**
     * The callback gets the server's "reference" string, or null without one. The payment is
     * tracked as failed or succeeded whenever a reference is present.
     */
    public static void confirmStripePayment(BaseActivity activity,
                                            String cartId,
                                            int id_cart,
                                            String intent,
                                            String type,
                                            ResultCallback<String> callback) {

        ShopService service = getService(activity);

        // cartId goes under note, beside the numeric id_cart, the payment_intent_id and the type.
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("note", cartId);
        requestBody.addProperty("id_cart", id_cart);
        requestBody.addProperty("payment_intent_id", intent);
        requestBody.addProperty("type", type);

        Call<JsonObject> call = service.confirmStripePayment(requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {

                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                // After a successful relogin the whole request is sent again with
                                // the same arguments and callback.
                                confirmStripePayment(activity, cartId, id_cart, intent, type, callback);
                            }

                            else {
                                callback.onResult(null);
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {

                    if (!response.isSuccessful()) {

                        if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), true, null);
                            // The reference is read from the body again; it is the same value that
                            // was just tracked.
                            callback.onResult(ApiHelper.getStringOrNull(
                                    response.body().get("reference")));
                        }

                        else {
                            // A successful reply without a reference reports null, which the
                            // caller cannot tell apart from a failure.
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {
                // A transport failure reports null and tracks nothing.
                callback.onResult(null);
            }
        });
    }

    /**
     * Differs from confirmStripePayment in what it reports. After a successful reply the whole
     * body goes to the callback, with or without a reference, and the reference is tracked only
     * when it is present. A transport failure, an unsuccessful reply, a missing body and a failed
     * relogin all give null.
     */
    public static void validateStripe(BaseActivity activity,
                                      String cartId,
                                      int id_cart,
                                      String token,
                                      String type,
                                      ResultCallback<JsonObject> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("note", cartId);
        requestBody.addProperty("id_cart", id_cart);
        // payment_token carries the token argument, where confirmStripePayment sends
        // payment_intent_id instead.
        requestBody.addProperty("payment_token", token);
        requestBody.addProperty("type", type);

        Call<JsonObject> call = service.validateStripe(requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {

                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                // A successful relogin repeats the request with the same token,
                                // type and callback.
                                validateStripe(activity, cartId, id_cart, token, type, callback);
                            }

                            else {
                                callback.onResult(null);
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {

                    if (!response.isSuccessful()) {

                        if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.body() != null) {
                            if (ApiHelper.getStringOrNull(response.body().get("reference")) != null) {

                                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), true, null);
                            }

                            callback.onResult(response.body());
                        }

                        else {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Reports the reference from the cart/post_payment reply for a platform and transaction id, or
     * null. When the reply is successful and holds a reference, it is tracked as a successful
     * payment. An unauthorized reply relogs and calls postPayment again with the same arguments.
     */
    public static void postPayment(BaseActivity activity,
                                   String platform,
                                   String transactionId,
                                   ResultCallback<String> callback) {

        Callback<JsonObject> listener = new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {

                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                postPayment(activity, platform, transactionId, callback);
                            } else {
                                callback.onResult(null);
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {

                    if (!response.isSuccessful()) {

                        if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.body() != null && ApiHelper.getStringOrNull(response.body().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.body().get("reference")), true, null);
                            callback.onResult(ApiHelper.getStringOrNull(
                                    response.body().get("reference")));
                        }

                        else {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {
                callback.onResult(null);
            }
        };

        ShopService service = getService(activity);
        JsonObject requestBody = new JsonObject();
        // platform is sent under the payment_method key.
        requestBody.addProperty("payment_method", platform);
        requestBody.addProperty("transaction_id", transactionId);
        Call<JsonObject> call = service.postPayment(requestBody);
        call.enqueue(listener);
    }

    /**
     * Posts id_product and quantity, plus id_product_attribute only when attributeId is non-zero,
     * and returns the enqueued Call. AddToCartCallback tracks the add, updates OrderTracker on
     * success and repeats the call after a relogin. AddToCartCallback's constructor takes quantity
     * before attributeId, which is the reverse of this method's parameter order.
     */
    public static Call<JsonObject> addToCart(BaseActivity activity,
                                             int productId,
                                             int attributeId,
                                             int quantity,
                                             ResultCallback<ApiResult<JsonObject>> callback) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_product", productId);
        if (attributeId != 0) {
            requestBody.addProperty("id_product_attribute", attributeId);
        }
        requestBody.addProperty("quantity", quantity);

        if (!Prefs.hasGuestId(activity)) {
            Prefs.getGuestId(activity);
        }

        ShopService service = getService(activity);
        Call<JsonObject> call = service.addProductToCart(requestBody);
        call.enqueue(new AddToCartCallback(
            activity,
            productId,
            quantity,
            attributeId,
                callback));
        // The returned Call is only the first request; a resend after a relogin enqueues a new
        // Call that is not handed to the caller.
        return call;
    }

    /**
     * Works like addToCart, but also adds booking_date_from and booking_date_to when each is
     * non-null and non-zero, and identifies the user. A stored auth token is sent as auth_token;
     * otherwise a non-zero guest id is sent as id_guest, and otherwise neither is sent. For
     * example, with no auth token stored and guest id 42, the body gets id_guest set to the string
     * 42. BookingAddCallback handles the reply.
     */
    public static Call<JsonObject> addBookingToCart(BaseActivity activity,
                                                    int productId,
                                                    int attributeId,
                                                    int quantity,
                                                    Long bookingDateFrom,
                                                    Long bookingDateTo,
                                                    ResultCallback<ApiResult<JsonObject>> callback) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_product", productId);
        if (attributeId != 0) {
            requestBody.addProperty("id_product_attribute", attributeId);
        }

        requestBody.addProperty("quantity", quantity);

        // A date of 0 counts as absent, just like null, so the value 0 is never sent.
        if (bookingDateFrom != null && bookingDateFrom != 0) {
            requestBody.addProperty("booking_date_from", bookingDateFrom);
        }

        if (bookingDateTo != null && bookingDateTo != 0) {
            requestBody.addProperty("booking_date_to", bookingDateTo);
        }

        if (!TextUtils.isEmpty(Prefs.getAuthToken(activity))) {
            requestBody.addProperty("auth_token", Prefs.getAuthToken(activity));
        }

        else if (Prefs.getGuestId(activity) != 0) {
            // The guest id is sent as a string, while id_product and quantity are sent as numbers.
            requestBody.addProperty("id_guest", String.valueOf(Prefs.getGuestId(activity)));
        }

        ShopService service = getService(activity);
        Call<JsonObject> call = service.addProductToCart(requestBody);
        call.enqueue(new BookingAddCallback(
                activity, productId, quantity, attributeId, bookingDateFrom, bookingDateTo, callback));
        return call;
    }

    /**
     * The result value is true only when response.body() is non-null and response.isSuccessful()
     * holds. Otherwise the server's error message is used, or reorder_error when there is none.
     */
    public static void reorder(BaseActivity activity,
                               int orderId,
                               ResultCallback<ApiResult<Boolean>> callback) {

        ShopService service = getService(activity);

        JsonObject body = new JsonObject();
        body.addProperty("id_order", orderId);
        Call<JsonObject> call = service.reorder(body);

        Callback<JsonObject> listener = new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.code())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                // A successful relogin repeats the reorder with the same orderId
                                // and callback.
                                reorder(activity, orderId, callback);
                            }

                            else {
                                callback.onResult(new ApiResult<>(false,
                                        activity.getString(R.string.reorder_error)));
                                activity.onSessionExpired(true);
                            }
                        }
                    });
                }

                else {
                    if (response.body() != null && response.isSuccessful()) {

                        callback.onResult(new ApiResult<>(true, ""));
                    }
                    else {

                        String errorMessage = ApiHelper.getErrorMessage(response);
                        if (errorMessage == null) {
                            errorMessage = activity.getString(R.string.reorder_error);
                        }

                        callback.onResult(new ApiResult<>(false, errorMessage));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call,
                                  @NonNull Throwable t) {
                // A transport failure uses the reorder_error text, the same fallback as an
                // unsuccessful reply that has no server message.
                callback.onResult(new ApiResult<>(false,
                        activity.getString(R.string.reorder_error)));
            }
        };

        call.enqueue(listener);
    }

}
