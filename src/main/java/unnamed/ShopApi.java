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

/**
 * Static entry points for the shop backend. Each helper builds its request body, passes it to the
 * matching ShopService method and reports through a ResultCallback. Helpers that check
 * ApiHelper.isUnauthorized first call ShopRepository.reloginSaved. After a successful relogin they
 * re-run themselves with the same arguments. If relogin fails they report an error result and call
 * onSessionExpired(true).
 */
public class ShopApi extends ApiHelper {
    // Endpoints of the shop backend
    public interface ShopService {

        /**
         * The annotations on these methods decide the request shape. Changing a path string or a
         * parameter name changes what goes over the wire.
         */
        @wg4("reorder")
        ApiCall<JsonObject> reorder(@ig4 JsonObject jsonObject);

        @wg4("mail_notifications")
        ApiCall<JsonObject> sendMailNotification(@ig4 JsonObject jsonObject);

        @ng4("allowed_carriers")
        ApiCall<JsonElement> getAllowedCarriers();

        @wg4("cart")
        ApiCall<JsonObject> setCartDelivery(@ig4 JsonObject jsonObject);

        @ng4("cart")
        ApiCall<JsonObject> getCart();

        @ng4("cart")
        ApiCall<JsonObject> getCartForPaymentMethod(
                @bh4("payment_method") String paymentMethod);

        @ng4("cart_summary")
        ApiCall<JsonObject> getCartSummary(
                @bh4("payment_method") String paymentMethod);

        @wg4("cart")
        ApiCall<JsonObject> addProductToCart(@ig4 JsonObject jsonObject);

        @ng4("fermopoints")
        ApiCall<JsonElement> getPickupPoints(@bh4("lat") double latitude,
                                             @bh4("lng") double longitude,
                                             @bh4("radius") int radiusMeters);

        @wg4("fermopoints")
        ApiCall<JsonObject> saveFermopoint(@ig4 JsonObject jsonObject);

        @wg4("cart/payment_methods")
        ApiCall<JsonArray> getPaymentMethods();

        /**
         * No path is given here, so the target comes entirely from the url argument at call time.
         */
        @wg4
        ApiCall<ResponseBody> authorize(@qg4("Origin") String origin,
                                        @qg4("Referer") String referer,
                                        @gh4 String url,
                                        @ig4 RequestBody body);

        @ng4("checkout_custom_fields")
        ApiCall<JsonObject> getCheckoutFields();

        @wg4("cart/init_payment")
        ApiCall<JsonObject> initPayment(@ig4 JsonObject jsonObject);

        /**
         * Both checkout_custom_fields variants share a path. The one with fileParts is only used
         * when at least one file part exists.
         */
        @tg4
        @wg4("checkout_custom_fields")
        ApiCall<JsonElement> postCheckoutFieldsOnly(@zg4 Map<String, RequestBody> params);

        @tg4
        @wg4("checkout_custom_fields")
        ApiCall<JsonElement> postCheckoutFields(
                @zg4 Map<String, RequestBody> params,
                @yg4 MultipartBody.Part[] fileParts);

        @wg4("cart/coupon/apply")
        ApiCall<JsonObject> applyCoupon(@ig4 JsonObject jsonObject);

        @wg4("cart/coupon/remove")
        ApiCall<JsonObject> removeCoupon(@ig4 JsonObject jsonObject);

        @wg4("cart/validate_webgateway")
        ApiCall<JsonObject> validateWebGateway(@ig4 JsonObject jsonObject);

        @wg4("cart/validate_paypal")
        ApiCall<JsonObject> validatePaypal(@ig4 JsonObject jsonObject);

        @wg4("cart/confirm_payment_stripe")
        ApiCall<JsonObject> confirmStripePayment(@ig4 JsonObject jsonObject);

        @wg4("cart/validate_stripe")
        ApiCall<JsonObject> validateStripe(@ig4 JsonObject jsonObject);

        @wg4("cart/post_payment")
        ApiCall<JsonObject> postPayment(@ig4 JsonObject jsonObject);
    }

    /**
     * Every helper below gets its service through here from getClient(context). It has no caching
     * of its own.
     */
    public static ShopService getService(Context context) {
        return getClient(context).b(ShopService.class);
    }

    /**
     * There is no relogin step. The callback gets null from the a override, otherwise whatever
     * response.a() holds, which may itself be null.
     */
    public static void getCartSummary(Context context, String paymentMethod, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        ApiCall<JsonObject> call = service.getCartSummary(paymentMethod);

        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                        @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                callback.onResult(response.a());
            }
        });
    }

    /**
     * Same contract as getCartSummary: null from the a override, otherwise response.a() as is,
     * with no unauthorized handling.
     */
    public static void getCart(Context context, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        ApiCall<JsonObject> call = service.getCart();

        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                callback.onResult(response.a());
            }
        });
    }

    /**
     * Variant of getCart that sends paymentMethod as the payment_method parameter. It has the same
     * null contract.
     */
    public static void getCartForPaymentMethod(Context context, String paymentMethod, ResultCallback<JsonObject> callback) {
        ShopService service = getService(context);
        ApiCall<JsonObject> call = service.getCartForPaymentMethod(paymentMethod);

        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                callback.onResult(response.a());
            }
        });
    }

    /**
     * A zero id is left out of the body entirely, so 0 means "send nothing for this field". For
     * example, carrierId 5 with both address ids 0 sends {"id_carrier":5}. All three zero sends an
     * empty object.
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

        ApiCall<JsonObject> call = service.setCartDelivery(body);
        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {

                callback.onResult(null);
            }

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                           @NonNull ApiResponse<JsonObject> response) {
                callback.onResult(response.a());
            }
        });
    }

    /**
     * Relogin and array extraction live in AllowedCarriersCallback. The callback gets a JsonArray,
     * or null when the body is missing or not an array.
     */
    public static void getAllowedCarriers(BaseActivity activity, ResultCallback<JsonArray> callback) {
        ApiCallback<JsonElement> listener = new AllowedCarriersCallback(
            activity,
            callback);

        ShopService service = getService(activity);
        ApiCall<JsonElement> call = service.getAllowedCarriers();

        call.b0(listener);
    }

    /**
     * The body string is sent as application/x-www-form-urlencoded exactly as given, with no
     * encoding done here. Cookies from the reply go both to the WebView CookieManager and to
     * SessionCookies.
     */
    public static void authorize(BaseActivity activity,
                                 String url,
                                 String basicAuth,
                                 String body,
                                 ResultCallback<String> callback) {

        RequestBody requestBody = RequestBody.d(
                MediaType.d("application/x-www-form-urlencoded"), body);

        ShopService service = getService(activity);
        // url fills both the first and second arguments, and basicAuth the third. The order must
        // match the authorize declaration in ShopService.
        ApiCall<ResponseBody> call = service.authorize(
            url,
                url,
            basicAuth,
            requestBody
        );

        ApiCallback<ResponseBody> listener = new ApiCallback<ResponseBody>() {

            @Override
            public void a(@NonNull ApiCall<ResponseBody> call,
                          @NonNull Throwable t) {
                callback.onResult(null);
            }

            @Override
            public void b(@NonNull ApiCall<ResponseBody> call,
                                   @NonNull ApiResponse<ResponseBody> response) {

                // A null response.a() yields null without touching cookies.
                if (response.a() == null) {
                    callback.onResult(null);
                }

                else {

                    try {
                        // Header values are read under the lowercase name "set-cookie". A response
                        // carrying none skips storage but still delivers the body text.
                        List<String> cookies = (List) response.e().i().get("set-cookie");

                        if (cookies != null && !cookies.isEmpty()) {

                            // The HashSet drops identical cookie strings before they are saved.
                            Set<String> cookieSet = new HashSet<>();

                            // Hand the received cookies to the WebView and keep them for later calls
                            for (String cookie : cookies) {

                                cookieSet.add(cookie);

                                Log.v("OkHttp", "Retrieved header in authorize: " + cookie);
                                // basicAuth is passed as the URL argument of
                                // CookieManager.setCookie, so each cookie is stored under that
                                // string.
                                CookieManager.getInstance().setCookie(basicAuth, cookie);
                            }

                            SessionCookies.saveCookies(activity, cookieSet);
                        }

                        // The callback receives the body as text. This happens after the cookies
                        // are stored, so the caller can rely on them being present.
                        callback.onResult(response.a().w());
                    }

                    catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                }
            }
        };

        call.b0(listener);
    }

    /**
     * Relogin and array checks are handled by PaymentMethodsCallback.
     */
    public static void getPaymentMethods(BaseActivity activity, ResultCallback<JsonArray> callback) {
        ShopService service = getService(activity);
        ApiCall<JsonArray> call = service.getPaymentMethods();

        call.b0(new PaymentMethodsCallback(
            activity,
            callback));
    }

    /**
     * A null hashObj is sent as an empty note, and a null extra leaves the "extra" key out. For
     * example, methodId "m" with no note or extra sends {"payment_method":"m","note":""}.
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
        ApiCall<JsonObject> call = service.initPayment(requestBody);
        // The callback keeps the raw hashObj, which may be null, and not the "" substitute. A
        // retry goes through the same null check again.
        call.b0(new InitPaymentCallback(activity, methodId, hashObj, callback));
    }


    /**
     * Same as initPayment with no "extra" object in the body.
     */
    public static void initPaymentSimple(BaseActivity activity, String methodId, String hashObj,
                                         ResultCallback<JsonObject> callback) {
        initPayment(activity, methodId, hashObj, null, callback);
    }

    /**
     * The coordinates and radius are also stored in the listener, so a retry after relogin repeats
     * the exact same query. The service names the radius parameter radiusMeters.
     */
    public static void getPickupPoints(BaseActivity activity,
                                       double latitude,
                                       double longitude,
                                       int radius,
                                       ResultCallback<JsonArray> callback) {

        ApiCallback<JsonElement> listener = new PickupPointsCallback(
            activity,
                latitude,
                longitude,
                radius,
            callback);

        ShopService service = getService(activity);
        ApiCall<JsonElement> call = service.getPickupPoints(
                latitude,
                longitude,
                radius);

        call.b0(listener);
    }

    /**
     * point and point.getAddress() must both be non-null, since both are dereferenced
     * unconditionally. The body has the shape {"point":{...,"a":{...}}}.
     */
    public static void saveFermopoint(BaseActivity activity,
                                      PickupPoint point,
                                      ResultCallback<JsonObject> callback) {

        ApiCallback<JsonObject> listener = new StorePointCallback(
                activity,
                point,
                callback);

        // Keys are sent exactly as written. Renaming any of them changes the body the server
        // receives.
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

        // These constants name the keys of the nested address object only. The outer object uses
        // literals.
        final String K_S = "s";
        final String K_E = "e";
        final String K_C = "c";
        final String K_P = "p";
        final String K_D = "d";
        final String K_L = "l";

        JsonObject pointAddress = new JsonObject();
        pointAddress.addProperty(K_S, point.getAddress().getS());
        pointAddress.addProperty(K_E, point.getAddress().getE());
        pointAddress.addProperty(K_C, point.getAddress().getC());
        pointAddress.addProperty(K_P, point.getAddress().getP());
        pointAddress.addProperty(K_D, point.getAddress().getD());
        pointAddress.addProperty(K_L, point.getAddress().getL());
        fermoPoint.add("a", pointAddress);

        JsonObject params = new JsonObject();
        params.add("point", fermoPoint);

        ShopService service = getService(activity);
        ApiCall<JsonObject> call = service.saveFermopoint(params);
        call.b0(listener);
    }

    /**
     * The result value is true only when the body is present and response.b() equals 200. Every
     * other outcome yields false with a message.
     */
    public static void sendMailNotification(BaseActivity activity,
                                            int productId,
                                            int attributeId,
                                            String userEmail,
                                            ResultCallback<ApiResult<Boolean>> callback) {
        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_product", productId);
        requestBody.addProperty("id_product_attribute", attributeId);

        // A null email leaves customer_email out of the body.
        if (userEmail != null) {
            requestBody.addProperty("customer_email", userEmail);
        }

        ApiCall<JsonObject> call = service.sendMailNotification(requestBody);

        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {

                // The a override always yields false with the localized mail_notification_error
                // text.
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.mail_notification_error)));
            }

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                JsonObject jObject = response.a();
                if (jObject != null) {

                    // The body is expected to carry a "message" field. Its text is passed on for
                    // both true and false results.
                    String message = jObject.get("message").getAsString();

                    // Only the exact value 200 counts. Any other value with a body still yields
                    // false, using the server's message.
                    if (response.b() == 200) callback.onResult(new ApiResult<>(true, message));
                    else callback.onResult(new ApiResult<>(false, message));
                }

                else {
                    // Without a body, take the message from the error body when there is one
                    String errorMessage = activity.getString(R.string.base_server_error);
                    try {
                        ResponseBody errorBody = response.d();
                        if (errorBody != null) {
                            String errorString = errorBody.w();

                            if (errorString != null && !errorString.isEmpty()) {
                                JsonParser jsonParser = new JsonParser();
                                // An error body that holds JSON with a "message" field replaces
                                // the generic base_server_error text.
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
                        // Because this is in finally, the callback runs exactly once on this path
                        // even when reading the error body throws IOException.
                        callback.onResult(new ApiResult<>(false, errorMessage));
                    }
                }
            }
        });
    }

    /**
     * On an unauthorized response this relogs in and calls itself again with the same activity and
     * callback. A failed relogin yields a null value with base_server_error and ends the session.
     */
    public static void getCheckoutFields(BaseActivity activity, ResultCallback<ApiResult<List<PaymentMethod>>> callback) {

        ShopService service = getService(activity);
        ApiCall<JsonObject> call = service.getCheckoutFields();

        call.b0(new ApiCallback<JsonObject>() {

            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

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

                    // PaymentMethod.listFromJson runs only when response.a() is non-null and
                    // response.f() is true. An empty message string goes with a successful list.
                    if (response.a() != null && response.f()) {

                        List<PaymentMethod> methods = PaymentMethod.listFromJson(response.a());
                        callback.onResult(new ApiResult<>(methods, ""));
                    }

                    else {

                        callback.onResult(new ApiResult<>(null,
                                activity.getString(R.string.base_server_error)));
                    }
                }
            }

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(null,
                        activity.getString(R.string.base_server_error)));
            }
        });
    }

    /**
     * The field values are sent as multipart parts together with a "step" part. The endpoint
     * variant depends on whether any file parts were produced.
     */
    public static void postCheckoutFields(BaseActivity activity,
                                          PaymentMethod.CheckoutStep step,
                                          List<CustomField> fields,
                                          ResultCallback<ApiResult<Boolean>> callback) {

        ApiCallback<JsonElement> listener = new ApiCallback<JsonElement>() {

            @Override
            public void b(@NonNull ApiCall<JsonElement> call,
                                   @NonNull ApiResponse<JsonElement> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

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

                    if (response.a() != null && response.f()) {

                        callback.onResult(new ApiResult<>(true, ""));
                    }

                    else {

                        String message = null;
                        // A server message is read only from a JSON-object body. Otherwise, or
                        // when getMessage finds none, base_server_error is used.
                        if (response.a() != null && response.a().isJsonObject()) {

                            message = ApiHelper.getMessage(
                                    response.a().getAsJsonObject());
                        }

                        if (message == null) {

                            message = activity.getString(R.string.base_server_error);
                        }

                        callback.onResult(new ApiResult<>(false, message));
                    }
                }
            }

            @Override
            public void a(@NonNull ApiCall<JsonElement> call,
                          @NonNull Throwable t) {

                callback.onResult(new ApiResult<>(false,
                        activity.getString(R.string.base_server_error)));
            }
        };

        Map<String, RequestBody> params = new HashMap<>();
        List<MultipartBody.Part> fileParts = new ArrayList<>();

        // buildRequestParts fills params and fileParts. When it returns false no request is made
        // and the callback gets false with base_server_error.
        if (!CustomField.buildRequestParts(fields, params, fileParts)) {

            callback.onResult(new ApiResult<>(false,
                    activity.getString(R.string.base_server_error)));
            return;
        }

        MediaType rtcMediaType = MediaType.d("text/plain");
        // The step is put after the fields are built, so it replaces any "step" entry that
        // buildRequestParts may have added to the map.
        RequestBody stepBody = RequestBody.f(rtcMediaType, step.getKey().getBytes());
        params.put("step", stepBody);

        ShopService service = getService(activity);
        ApiCall<JsonElement> call;

        // With no file parts the params-only variant is used. Otherwise the parts go as an array
        // to the multipart-with-files variant.
        if (fileParts.isEmpty()) {

            call = service.postCheckoutFieldsOnly(params);
        }

        else {

            call = service.postCheckoutFields(
                    params,
                    fileParts.toArray(new MultipartBody.Part[0]));
        }

        call.b0(listener);
    }

    /**
     * Relogin, tracking and message fallback are handled in ApplyCouponCallback. The coupon code
     * is kept there for a retry.
     */
    public static void applyCoupon(BaseActivity activity,
                                   String coupon,
                                   ResultCallback<ApiResult<JsonObject>> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("coupon_code", coupon);

        ApiCall<JsonObject> call = service.applyCoupon(requestBody);

        call.b0(new ApplyCouponCallback(
            activity,
            coupon,
            callback));
    }

    /**
     * Mirrors applyCoupon against the remove endpoint, with RemoveCouponCallback doing the
     * response handling.
     */
    public static void removeCoupon(BaseActivity activity,
                                    String coupon,
                                    ResultCallback<ApiResult<JsonObject>> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("coupon_code", coupon);

        ApiCall<JsonObject> call = service.removeCoupon(requestBody);

        call.b0(new RemoveCouponCallback(
            activity,
            coupon,
            callback));
    }

    /**
     * id_cart is sent as a number. The tracking and the "reference" result are handled in
     * WebGatewayValidateCallback.
     */
    public static void validateWebGateway(BaseActivity activity,
                                          int id_cart,
                                          ResultCallback<String> callback) {

        ShopService service = getService(activity);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_cart", id_cart);

        ApiCall<JsonObject> call = service.validateWebGateway(requestBody);

        call.b0(new WebGatewayValidateCallback(
                activity,
                id_cart,
                callback));
    }

    /**
     * cartId is sent as "note", and the sandbox flag as 1 or 0 rather than a boolean. A null extra
     * leaves the key out.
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
        ApiCall<JsonObject> call = service.validatePaypal(requestBody);
        // Every argument is stored in the callback so a retry after relogin resends an identical
        // body.
        call.b0(new PaypalValidateCallback(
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

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("note", cartId);
        requestBody.addProperty("id_cart", id_cart);
        requestBody.addProperty("payment_intent_id", intent);
        requestBody.addProperty("type", type);

        ApiCall<JsonObject> call = service.confirmStripePayment(requestBody);

        call.b0(new ApiCallback<JsonObject>() {
            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {

                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
                                // A retry resends the same cartId, id_cart, intent and type.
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

                    if (!response.f()) {

                        // On this path the tracker records a failed payment when a reference
                        // exists, and the caller always gets null.
                        if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), true, null);
                            callback.onResult(ApiHelper.getStringOrNull(
                                    response.a().get("reference")));
                        }

                        else {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Unlike confirmStripePayment, success hands back the whole body. Tracking there only happens
     * when a "reference" field is present.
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
        requestBody.addProperty("payment_token", token);
        requestBody.addProperty("type", type);

        ApiCall<JsonObject> call = service.validateStripe(requestBody);

        call.b0(new ApiCallback<JsonObject>() {
            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {

                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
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

                    // A failed attempt is tracked only when the body carries a reference. The
                    // caller gets null either way.
                    if (!response.f()) {

                        if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.a() != null) {
                            if (ApiHelper.getStringOrNull(response.a().get("reference")) != null) {

                                activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), true, null);
                            }

                            callback.onResult(response.a());
                        }

                        else {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * platform is sent as payment_method. The result is the "reference" string, with the same
     * tracking rules as confirmStripePayment.
     */
    public static void postPayment(BaseActivity activity,
                                   String platform,
                                   String transactionId,
                                   ResultCallback<String> callback) {

        ApiCallback<JsonObject> listener = new ApiCallback<JsonObject>() {
            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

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

                    if (!response.f()) {

                        if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), false, null);
                        }

                        callback.onResult(null);
                    }

                    else {

                        if (response.a() != null && ApiHelper.getStringOrNull(response.a().get("reference")) != null) {
                            activity.getTracker().trackPayment(ApiHelper.getStringOrNull(response.a().get("reference")), true, null);
                            callback.onResult(ApiHelper.getStringOrNull(
                                    response.a().get("reference")));
                        }

                        else {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {
                callback.onResult(null);
            }
        };

        ShopService service = getService(activity);
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("payment_method", platform);
        requestBody.addProperty("transaction_id", transactionId);
        ApiCall<JsonObject> call = service.postPayment(requestBody);
        call.b0(listener);
    }

    /**
     * The call object is returned to the caller. An attributeId of 0 is left out of the body.
     */
    public static ApiCall<JsonObject> addToCart(BaseActivity activity,
                                                int productId,
                                                int attributeId,
                                                int quantity,
                                                ResultCallback<ApiResult<JsonObject>> callback) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("id_product", productId);
        // 0 means "no attribute" here. For example, productId 7, attributeId 0 and quantity 2
        // sends {"id_product":7,"quantity":2}.
        if (attributeId != 0) {
            requestBody.addProperty("id_product_attribute", attributeId);
        }
        requestBody.addProperty("quantity", quantity);

        if (!Prefs.hasGuestId(activity)) {
            Prefs.getGuestId(activity);
        }

        ShopService service = getService(activity);
        ApiCall<JsonObject> call = service.addProductToCart(requestBody);
        // The AddToCartCallback constructor takes quantity before attributeId, the reverse of this
        // method's parameter order.
        call.b0(new AddToCartCallback(
            activity,
            productId,
            quantity,
            attributeId,
                callback));
        return call;
    }

    /**
     * Like addToCart, but it also sends the booking range and the caller's identity explicitly in
     * the body.
     */
    public static ApiCall<JsonObject> addBookingToCart(BaseActivity activity,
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

        // A null or zero date leaves that key out, so a range can be sent with only one end.
        if (bookingDateFrom != null && bookingDateFrom != 0) {
            requestBody.addProperty("booking_date_from", bookingDateFrom);
        }

        if (bookingDateTo != null && bookingDateTo != 0) {
            requestBody.addProperty("booking_date_to", bookingDateTo);
        }

        // A non-empty auth token takes precedence. The guest id is sent only without a token, and
        // only when it is non-zero.
        if (!TextUtils.isEmpty(Prefs.getAuthToken(activity))) {
            requestBody.addProperty("auth_token", Prefs.getAuthToken(activity));
        }

        else if (Prefs.getGuestId(activity) != 0) {
            // The guest id is sent as a string, for example 42 becomes "42". With no token and
            // guest id 0, neither key is present.
            requestBody.addProperty("id_guest", String.valueOf(Prefs.getGuestId(activity)));
        }

        ShopService service = getService(activity);
        ApiCall<JsonObject> call = service.addProductToCart(requestBody);
        // The constructor order is productId, quantity, attributeId, then the dates, which differs
        // from this method's order.
        call.b0(new BookingAddCallback(
                activity, productId, quantity, attributeId, bookingDateFrom, bookingDateTo, callback));
        return call;
    }

    /**
     * The result value is true only when response.a() is non-null and response.f() holds.
     * Otherwise the server's error message is used, or reorder_error when there is none.
     */
    public static void reorder(BaseActivity activity,
                               int orderId,
                               ResultCallback<ApiResult<Boolean>> callback) {

        ShopService service = getService(activity);

        JsonObject body = new JsonObject();
        body.addProperty("id_order", orderId);
        ApiCall<JsonObject> call = service.reorder(body);

        ApiCallback<JsonObject> listener = new ApiCallback<JsonObject>() {
            @Override
            public void b(@NonNull ApiCall<JsonObject> call,
                                   @NonNull ApiResponse<JsonObject> response) {

                if (ApiHelper.isUnauthorized(response.b())) {

                    ShopRepository.reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {

                            if (result.getValue()) {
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
                    if (response.a() != null && response.f()) {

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
            public void a(@NonNull ApiCall<JsonObject> call,
                          @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(false,
                        activity.getString(R.string.reorder_error)));
            }
        };

        call.b0(listener);
    }

}
