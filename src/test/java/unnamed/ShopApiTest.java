/*
 * Exercises ShopApi calls against queued server replies and checks both what the callback receives
 * and what was sent: paths and queries, JSON or multipart bodies, headers and cookies.
 * OrderTracker log lines are read through ShadowLog to see which cart, coupon and payment events
 * get recorded. The error cases show how replies are handled. A non-2xx or wrong-shaped reply
 * gives null, a call-specific string resource, or sometimes the server's own message. A 401 makes
 * one login with the saved credentials, after which the original call is repeated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShopApiTest extends ServerTest {
    /** The last event that the tracker wrote. */
    private static String tracked() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OrderTracker");
        // Returns the most recent message, or null when nothing was logged under that tag.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void cartAndSummary() throws Exception {
        reply(200, "{\"id\":1}");
        reply(200, "{\"total\":5}");
        reply(200, "{\"id\":2}");
        Result<JsonObject> cart = new Result<>();
        // Each call is awaited before the next starts, so the three queued replies and the three
        // recorded paths line up in call order.
        ShopApi.getCart(activity, cart);
        assertEquals(1, await(cart).get("id").getAsInt());
        Result<JsonObject> summary = new Result<>();
        ShopApi.getCartSummary(activity, "paypal", summary);
        assertEquals(5, await(summary).get("total").getAsInt());
        Result<JsonObject> forMethod = new Result<>();
        ShopApi.getCartForPaymentMethod(activity, "cod", forMethod);
        assertEquals(2, await(forMethod).get("id").getAsInt());
        assertEquals("cart", path());
        // The summary and the payment-method cart read different endpoints and pass the method as
        // a payment_method query parameter.
        assertEquals("cart_summary?payment_method=paypal", path());
        assertEquals("cart?payment_method=cod", path());
    }

    @Test
    public void cartDeliveryLeavesOutZeroIds() throws Exception {
        reply(200, "{}");
        reply(200, "{}");
        Result<JsonObject> result = new Result<>();
        // Any argument that is 0 is left out of the body. (5, 0, 0) sends only id_carrier, and (0,
        // 2, 3) sends the two address ids without a carrier.
        ShopApi.setCartDelivery(activity, 5, 0, 0, result);
        await(result);
        assertEquals(json("{\"id_carrier\":5}"), body());
        result = new Result<>();
        ShopApi.setCartDelivery(activity, 0, 2, 3, result);
        await(result);
        assertEquals(json("{\"id_address_invoice\":2,\"id_address_delivery\":3}"), body());
    }

    @Test
    public void carriersAndPaymentMethodsAreArraysElseNull() throws Exception {
        reply(200, "[{\"id\":1}]");
        // An object where an array is expected gives null, as does the 500 reply queued for the
        // second payment-methods call.
        reply(200, "{\"id\":1}");
        reply(200, "[{\"id\":\"cod\"}]");
        reply(500, "[]");
        Result<JsonArray> carriers = new Result<>();
        ShopApi.getAllowedCarriers(activity, carriers);
        assertEquals(1, await(carriers).size());
        carriers = new Result<>();
        ShopApi.getAllowedCarriers(activity, carriers);
        assertNull(await(carriers));
        Result<JsonArray> methods = new Result<>();
        ShopApi.getPaymentMethods(activity, methods);
        assertEquals(1, await(methods).size());
        methods = new Result<>();
        ShopApi.getPaymentMethods(activity, methods);
        assertNull(await(methods));
        assertEquals("allowed_carriers", path());
        // Consumes the second carriers request unread, so the next request is the first
        // payment-methods call.
        request();
        // Payment methods are fetched with POST, unlike the carriers GET.
        assertEquals("POST /api/cart/payment_methods HTTP/1.1", request().getRequestLine());
    }

    @Test
    public void authorizeSavesCookiesForTheWebViewAndLaterCalls() throws Exception {
        // The gateway lives on the same server, so the cookies it sets apply to the base URL used
        // by later API calls.
        String gateway = server.url("/gateway").toString();
        server.enqueue(new MockResponse().setBody("granted")
                .addHeader("Set-Cookie", "sid=42; Path=/").addHeader("Set-Cookie", "lang=en"));
        reply(200, "{}");
        Result<String> result = new Result<>();
        // The first argument is sent as both Origin and Referer. The form string is posted
        // unchanged as an application/x-www-form-urlencoded body.
        ShopApi.authorize(activity, "https://pay.test", gateway, "a=1&b=2", result);
        assertEquals("granted", await(result));
        RecordedRequest request = request();
        assertEquals("POST /gateway HTTP/1.1", request.getRequestLine());
        assertEquals("https://pay.test", request.getHeader("Origin"));
        assertEquals("https://pay.test", request.getHeader("Referer"));
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1&b=2", request.getBody().readUtf8());
        // The gateway's cookies are copied into the platform CookieManager, where a WebView
        // loading that URL would find them.
        assertTrue(CookieManager.getInstance().getCookie(gateway).contains("sid=42"));

        // Uses the reply queued for this call. Its Cookie header carries both cookies, showing the
        // HTTP client keeps them for later requests.
        ShopApi.getCart(activity, new Result<>());
        String cookie = request().getHeader("Cookie");
        assertTrue(cookie.contains("sid=42") && cookie.contains("lang=en"));
    }

    @Test
    public void initPaymentSendsNoteAndExtraAndKeepsCookies() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"url\":\"u\"}").addHeader("Set-Cookie", "pay=1"));
        reply(200, "{}");
        Result<JsonObject> result = new Result<>();
        // A null note is sent as an empty string, and the extra object is nested unchanged under
        // "extra".
        ShopApi.initPayment(activity, "m", null, json("{\"x\":1}"), result);
        assertEquals("u", await(result).get("url").getAsString());
        assertEquals(json("{\"payment_method\":\"m\",\"note\":\"\",\"extra\":{\"x\":1}}"), body());
        result = new Result<>();
        ShopApi.initPaymentSimple(activity, "m", "n1", result);
        await(result);
        RecordedRequest simple = request();
        // The simple variant sends no extra key.
        assertEquals(json("{\"payment_method\":\"m\",\"note\":\"n1\"}"), json(simple.getBody().readUtf8()));
        // The cookie set by the initPayment reply is sent with this next call.
        assertEquals("pay=1", simple.getHeader("Cookie"));
    }

    @Test
    public void pickupPointsAndSavingOne() throws Exception {
        // The point JSON uses short keys. The save body must contain the same object under
        // "point", so the round trip through Gson and PickupPoint has to keep every key and value.
        String point = "{\"id\":\"p1\",\"t\":\"shop\",\"n\":\"Kiosk\",\"p\":\"P\",\"s\":\"S\",\"lt\":45.5,\"ln\":9.2,"
                + "\"c\":\"C\",\"r\":\"R\",\"d\":\"D\",\"a\":{\"s\":\"Main St\",\"e\":\"E\",\"c\":\"Milan\","
                + "\"p\":\"20100\",\"d\":\"MI\",\"l\":\"IT\"}}";
        reply(200, "[" + point + "]");
        reply(200, "{\"saved\":true}");
        Result<JsonArray> points = new Result<>();
        ShopApi.getPickupPoints(activity, 45.5, 9.25, 500, points);
        assertEquals(1, await(points).size());
        // Coordinates and radius are sent as written, e.g. 9.25 stays 9.25 and 500 has no decimal
        // part.
        assertEquals("fermopoints?lat=45.5&lng=9.25&radius=500", path());
        Result<JsonObject> saved = new Result<>();
        ShopApi.saveFermopoint(activity, new Gson().fromJson(points.value.get(0), PickupPoint.class), saved);
        assertTrue(await(saved).get("saved").getAsBoolean());
        assertEquals(json("{\"point\":" + point + "}"), body());
    }

    @Test
    public void mailNotification() throws Exception {
        reply(200, "{\"message\":\"We will write\"}");
        reply(404, "{\"message\":\"No such product\"}");
        reply(500, "");
        reply(502, "Bad gateway");
        Result<ApiResult<Boolean>> result = new Result<>();
        // A 200 reply gives true together with the server's message.
        ShopApi.sendMailNotification(activity, 7, 0, "a@b.c", result);
        assertTrue(await(result).getValue());
        assertEquals("We will write", result.value.getMessage());
        assertEquals(json("{\"id_product\":7,\"id_product_attribute\":0,\"customer_email\":\"a@b.c\"}"), body());
        result = new Result<>();
        // A null email leaves customer_email out of the body. A 404 with a JSON message gives
        // false and that message.
        ShopApi.sendMailNotification(activity, 7, 0, null, result);
        assertFalse(await(result).getValue());
        assertEquals("No such product", result.value.getMessage());
        assertFalse(body().has("customer_email"));
        result = new Result<>();
        ShopApi.sendMailNotification(activity, 7, 0, null, result);
        // An empty 500 body and a plain-text 502 body both fall back to base_server_error.
        assertEquals(activity.getString(R.string.base_server_error), await(result).getMessage());
        result = new Result<>();
        ShopApi.sendMailNotification(activity, 7, 0, null, result);
        assertEquals(activity.getString(R.string.base_server_error), await(result).getMessage());
    }

    @Test
    public void checkoutFieldsAreReadAndPostedByStep() throws Exception {
        reply(200, "{\"payment_methods\":[{\"id\":\"cod\",\"steps\":[{\"key\":\"delivery\","
                + "\"fields\":[{\"key\":\"floor\",\"required\":true}]}]}]}");
        reply(200, "{}");
        reply(400, "{\"message\":\"not read: an error has no body\"}");
        Result<ApiResult<List<PaymentMethod>>> fields = new Result<>();
        ShopApi.getCheckoutFields(activity, fields);
        PaymentMethod.CheckoutStep step = await(fields).getValue().get(0).steps.get(0);
        assertEquals("delivery", step.getKey());
        assertTrue(step.fields.get(0).required);
        assertEquals("checkout_custom_fields", path());

        Result<ApiResult<Boolean>> posted = new Result<>();
        // Fields are posted as multipart form data, with the step key in a part named "step" and
        // one part per field name.
        ShopApi.postCheckoutFields(activity, step, Collections.singletonList(new CustomField("floor", "3", null, true)), posted);
        assertTrue(await(posted).getValue());
        String body = request().getBody().readUtf8();
        assertTrue(body.contains("name=\"step\"") && body.contains("delivery") && body.contains("name=\"floor\""));

        File file = File.createTempFile("map", ".png");
        posted = new Result<>();
        // A field carrying a file is sent as a file part with the file's name.
        ShopApi.postCheckoutFields(activity, step, Arrays.asList(new CustomField("map", null, file, true)), posted);
        // The 400 reply has a message, yet the callback gets base_server_error, so this call does
        // not show the error body's message.
        assertEquals(activity.getString(R.string.base_server_error), await(posted).getMessage());
        assertTrue(request().getBody().readUtf8().contains("filename=\"" + file.getName() + "\""));

        posted = new Result<>();
        ShopApi.postCheckoutFields(activity, step, Collections.singletonList(new CustomField("floor", null, null, true)), posted);
        assertEquals(activity.getString(R.string.base_server_error), await(posted).getMessage());
        // Three requests in total: the fields fetch and two posts. The field with neither value
        // nor file ends in base_server_error without reaching the server.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void couponsAreTrackedWithServerMessageOrFallback() throws Exception {
        reply(200, "{\"message\":\"Applied\",\"total\":9}");
        reply(400, "");
        Result<ApiResult<JsonObject>> applied = new Result<>();
        ShopApi.applyCoupon(activity, "SALE", applied);
        assertEquals(9, await(applied).getValue().get("total").getAsInt());
        assertEquals("Applied", applied.value.getMessage());
        // The tracker logs the coupon code after the call.
        assertEquals("coupon applied: SALE", tracked());
        assertEquals(json("{\"coupon_code\":\"SALE\"}"), body());
        Result<ApiResult<JsonObject>> removed = new Result<>();
        ShopApi.removeCoupon(activity, "SALE", removed);
        // The empty 400 reply gives a null value and the coupon-remove fallback message. The
        // removal is still logged.
        assertNull(await(removed).getValue());
        assertEquals(activity.getString(R.string.cart_coupon_remove_connection_error), removed.value.getMessage());
        assertEquals("coupon removed: SALE", tracked());
        assertEquals("/api/cart/coupon/remove", request().getPath());
    }

    @Test
    public void aGuestKeepsOneIdFromCartToLogin() throws Exception {
        reply(200, "{\"products\":[7]}");
        Result<ApiResult<JsonObject>> result = new Result<>();
        // Attribute 0 is left out of the body.
        ShopApi.addToCart(activity, 7, 0, 2, result);
        assertTrue(await(result).getValue().has("products"));
        assertEquals(json("{\"id_product\":7,\"quantity\":2}"), body());
        // The cart object from the reply is also what OrderTracker holds as the current cart
        // (equal, not necessarily the same instance).
        assertEquals(result.value.getValue(), OrderTracker.getInstance().getCart());
        int guest = Prefs.getGuestId(activity);
        // A positive guest id is saved after this call. The same id then shows up in the tracker
        // line, the booking body and the login query below.
        assertTrue(guest > 0);
        assertEquals("add to cart: product 7, quantity 2, guest " + guest, tracked());

        reply(409, "{\"message\":\"Sold out\"}");
        result = new Result<>();
        // The booking reply is a 409, whose message reaches the callback. The add is logged
        // anyway.
        ShopApi.addBookingToCart(activity, 7, 3, 1, 100L, null, result);
        assertEquals("Sold out", await(result).getMessage());
        // Here the guest id is sent as a string, the nonzero attribute 3 is included, and the null
        // end date adds no key.
        assertEquals(json("{\"id_product\":7,\"id_product_attribute\":3,\"quantity\":1,"
                + "\"booking_date_from\":100,\"id_guest\":\"" + guest + "\"}"), body());
        assertEquals("add to cart: product 7, quantity 1, guest " + guest, tracked());

        reply(200, USER);
        Result<ApiResult<Boolean>> login = new Result<>();
        ShopRepository.login(activity, "ann", "pw", login);
        assertTrue(await(login).getValue());
        // Login carries the guest id from the cart as a query parameter before the credentials.
        assertEquals("auth/login?id_guest=" + guest + "&username=ann&password=pw", path());
    }

    @Test
    public void bookingSendsDatesAndTheTokenBeforeTheGuestId() throws Exception {
        reply(200, "{}");
        Prefs.setGuestId(activity, 42);
        Prefs.setAccessToken(activity, "t1");
        Result<ApiResult<JsonObject>> result = new Result<>();
        ShopApi.addBookingToCart(activity, 7, 0, 1, 100L, 200L, result);
        await(result);
        // With an access token saved, the body carries auth_token and no id_guest, although guest
        // 42 is saved. Both dates are sent.
        assertEquals(json("{\"id_product\":7,\"quantity\":1,\"booking_date_from\":100,"
                + "\"booking_date_to\":200,\"auth_token\":\"t1\"}"), body());
    }

    @Test
    public void paymentsGiveTheReferenceAndTrackIt() throws Exception {
        reply(200, "{\"reference\":\"R1\"}");
        reply(200, "{\"reference\":\"R2\"}");
        reply(402, "{\"reference\":\"R3\"}");
        reply(200, "{\"status\":\"ok\"}");
        reply(200, "{\"reference\":\"R5\"}");
        Result<String> gateway = new Result<>();
        ShopApi.validateWebGateway(activity, 3, gateway);
        // The reference from the reply is returned and logged as paid.
        assertEquals("R1", await(gateway));
        assertEquals("payment R1 paid", tracked());
        Result<String> paypal = new Result<>();
        // true is sent as "sandbox": 1, and the null fourth argument adds no key.
        ShopApi.validatePaypal(activity, "c1", "nonce", null, true, paypal);
        assertEquals("R2", await(paypal));
        Result<String> stripe = new Result<>();
        ShopApi.confirmStripePayment(activity, "c1", 3, "pi", "card", stripe);
        assertNull(await(stripe));
        // The 402 reply gives null and logs nothing, so the last tracked line is still from the
        // previous payment.
        assertEquals("an error reply has no body to track", "payment R2 paid", tracked());
        Result<JsonObject> validated = new Result<>();
        ShopApi.validateStripe(activity, "c1", 3, "tok", "card", validated);
        // validateStripe hands back the whole reply object rather than a reference.
        assertEquals("ok", await(validated).get("status").getAsString());
        Result<String> posted = new Result<>();
        ShopApi.postPayment(activity, "satispay", "tx9", posted);
        assertEquals("R5", await(posted));
        // The bodies are read in call order: web gateway, the validatePaypal call,
        // confirmStripePayment, then validateStripe.
        assertEquals(json("{\"id_cart\":3}"), body());
        assertEquals(json("{\"note\":\"c1\",\"payment_method_nonce\":\"nonce\",\"sandbox\":1}"), body());
        assertEquals(json("{\"note\":\"c1\",\"id_cart\":3,\"payment_intent_id\":\"pi\",\"type\":\"card\"}"), body());
        assertEquals(json("{\"note\":\"c1\",\"id_cart\":3,\"payment_token\":\"tok\",\"type\":\"card\"}"), body());
        RecordedRequest payment = request();
        assertEquals("/api/cart/post_payment", payment.getPath());
        // postPayment posts the method and transaction id to cart/post_payment.
        assertEquals(json("{\"payment_method\":\"satispay\",\"transaction_id\":\"tx9\"}"), json(payment.getBody().readUtf8()));
    }

    @Test
    public void aPaymentReplyWithoutAReferenceGivesNull() throws Exception {
        // Four empty objects answer the first four calls. The empty body queued after them answers
        // validateStripe, which is called last.
        for (int i = 0; i < 4; i++) {
            reply(200, "{}");
        }
        reply(200, "");
        Result<String> gateway = new Result<>();
        ShopApi.validateWebGateway(activity, 3, gateway);
        assertNull(await(gateway));
        Result<String> paypal = new Result<>();
        ShopApi.validatePaypal(activity, "c1", "nonce", null, true, paypal);
        assertNull(await(paypal));
        Result<String> stripe = new Result<>();
        ShopApi.confirmStripePayment(activity, "c1", 3, "pi", "card", stripe);
        assertNull(await(stripe));
        Result<String> posted = new Result<>();
        ShopApi.postPayment(activity, "satispay", "tx9", posted);
        assertNull(await(posted));
        Result<JsonObject> validated = new Result<>();
        ShopApi.validateStripe(activity, "c1", 3, "tok", "card", validated);
        // An empty body gives null just as an object without a reference does.
        assertNull(await(validated));
    }

    @Test
    public void reorder() throws Exception {
        reply(200, "{}");
        reply(500, "");
        Result<ApiResult<Boolean>> result = new Result<>();
        ShopApi.reorder(activity, 7, result);
        assertTrue(await(result).getValue());
        assertEquals(json("{\"id_order\":7}"), body());
        result = new Result<>();
        ShopApi.reorder(activity, 7, result);
        // The 500 reply gives the reorder_error message.
        assertEquals(activity.getString(R.string.reorder_error), await(result).getMessage());
    }

    @Test
    public void unauthorizedLogsInAgainAndRepeats() throws Exception {
        saveCredentials();
        reply(401, "");
        reply(200, USER);
        reply(200, "[{\"id\":\"cod\"}]");
        Result<JsonArray> result = new Result<>();
        ShopApi.getPaymentMethods(activity, result);
        assertEquals(1, await(result).size());
        // Three requests: the 401, the login with saved credentials, then the repeated
        // payment-methods call, whose reply reaches the callback.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void failedReloginGivesTheFailureAndEndsTheSession() throws Exception {
        saveCredentials();
        reply(401, "");
        reply(401, "");
        Result<ApiResult<Boolean>> result = new Result<>();
        ShopApi.reorder(activity, 7, result);
        // When the relogin also gets 401, the original callback receives the call's usual failure
        // message.
        assertEquals(activity.getString(R.string.reorder_error), await(result).getMessage());
        // The saved username is cleared when the relogin fails.
        assertNull(Prefs.getUsername(activity));
    }
}
