/*
 * Tests the product requests against a local mock server: each test queues replies in order, calls
 * a ProductsApi method with a Result, waits for it, and then checks the result, the saved
 * preferences and the recorded requests. The expected paths fix the query order and which
 * parameters are left out when null or false. The last two tests cover a 401 that leads to a login
 * with the saved credentials, which either repeats the call with the new token or ends the
 * session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ProductsApiTest extends ServerTest {
    /**
     * commit writes synchronously, so the order is saved before the request reads it.
     */
    private void saveOrder(String order) {
        activity.getSharedPreferences(ShopPreferences.FILE, Context.MODE_PRIVATE).edit()
                .putString(ShopPreferences.ORDER, order).commit();
    }

    @Test
    public void newProductsSendPageHomeAndSavedOrder() throws Exception {
        saveOrder("price");
        reply(200, "{\"products\":[1]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getNewProducts(activity, 2, true, result);
        assertEquals(1, await(result).getAsJsonArray("products").size());
        // Expects the page, then the saved order, then home, in that order.
        assertEquals("new_products?page=2&order=price&home=true", path());
    }

    @Test
    public void productsUseGivenOrElseSavedOrderAndStoreCount() throws Exception {
        saveOrder("price");
        reply(200, "{\"count\":7}");
        // The second reply serves the second call below; a null count is expected to be stored as
        // 0.
        reply(200, "{\"count\":null}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getProducts(activity, 3, "name", "shoe", 1, false, result);
        await(result);
        // The given order "name" wins over the saved "price", and home=false is left out.
        assertEquals("products?id_category=3&order=name&page=1&q=shoe", path());
        assertEquals(7, activity.getSharedPreferences(ShopPreferences.FILE, Context.MODE_PRIVATE)
                .getInt(ShopPreferences.PRODUCTS_COUNT, -1));

        result = new Result<>();
        ProductsApi.getProducts(activity, 3, null, null, 1, true, result);
        await(result);
        // With a null order the saved "price" is sent, and a null query is left out.
        assertEquals("products?id_category=3&order=price&page=1&home=true", path());
        assertEquals(0, activity.getSharedPreferences(ShopPreferences.FILE, Context.MODE_PRIVATE)
                .getInt(ShopPreferences.PRODUCTS_COUNT, -1));
    }

    @Test
    public void specialOffersLeaveOutHomeWhenFalse() throws Exception {
        reply(200, "{\"products\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getSpecialOffers(activity, 1, false, result);
        assertTrue(await(result).has("products"));
        // With home false, only the page is sent.
        assertEquals("special_offers?page=1", path());
    }

    @Test
    public void searchSendsQueryAndPage() throws Exception {
        reply(200, "{\"products\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.searchProducts(activity, "red hat", 4, result);
        assertTrue(await(result).has("products"));
        // The space in the query is sent encoded as %20.
        assertEquals("search?query=red%20hat&page=4", path());
    }

    @Test
    public void productDetailsSendAttributeAndBookingDates() throws Exception {
        reply(200, "{\"id\":5}");
        // The 500 reply with an empty body is expected to give a null result.
        reply(500, "");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getProductDetailsWithDates(activity, 5, 8, 100L, 200L, result);
        assertEquals(5, await(result).get("id").getAsInt());
        RecordedRequest request = request();
        // The full path shows the base URL's /api prefix, which the path() comparisons do not
        // include.
        assertEquals("/api/products/5", request.getRequestUrl().encodedPath());
        // The attribute and booking dates go as filter[...] query parameters, the dates as plain
        // numbers.
        assertEquals("8", request.getRequestUrl().queryParameter("filter[id_product_attribute]"));
        assertEquals("100", request.getRequestUrl().queryParameter("filter[booking_date_from]"));
        assertEquals("200", request.getRequestUrl().queryParameter("filter[booking_date_to]"));

        result = new Result<>();
        ProductsApi.getProductDetails(activity, 5, null, result);
        assertNull(await(result));
        // The bare products/5 shows that a null attribute sends no filter.
        assertEquals("products/5", path());
    }

    @Test
    public void relatedProductsAreTheResultArray() throws Exception {
        reply(200, "{\"result\":[{\"id\":1},{\"id\":2}]}");
        // A reply without a result member is expected to give null.
        reply(200, "{}");
        Result<JsonArray> result = new Result<>();
        ProductsApi.getRelatedProducts(activity, 5, result);
        assertEquals(2, await(result).size());
        assertEquals("related_products/5", path());

        result = new Result<>();
        ProductsApi.getRelatedProducts(activity, 5, result);
        assertNull(await(result));
    }

    @Test
    public void giftsList() throws Exception {
        saveOrder("name");
        reply(200, "{\"gifts\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getGiftsList(activity, 1, true, result);
        assertTrue(await(result).has("gifts"));
        // Gifts use the saved order and home in the same way as the product lists.
        assertEquals("fidelity/gifts_list?page=1&order=name&home=true", path());
    }

    @Test
    public void categoriesAskSubcategoriesForAnIdAboveZero() throws Exception {
        reply(200, "[{\"id\":4}]");
        // The object reply is for getAllCategories, which expects an array and so should give
        // null.
        reply(200, "{\"id\":4}");
        Result<JsonArray> result = new Result<>();
        ProductsApi.getCategories(activity, 4, result);
        assertEquals(1, await(result).size());
        // An id above zero is sent as id_category; with no id, the path is plain categories.
        assertEquals("categories?id_category=4", path());

        result = new Result<>();
        ProductsApi.getAllCategories(activity, result);
        assertNull("an object is no list of categories", await(result));
        assertEquals("categories", path());
    }

    @Test
    public void appHomeOnlyOnSuccess() throws Exception {
        reply(200, "{\"blocks\":[]}");
        // A 404 is expected to give null, even with a JSON body.
        reply(404, "{}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getAppHome(activity, result);
        assertTrue(await(result).has("blocks"));
        assertEquals("app_home", path());

        result = new Result<>();
        ProductsApi.getAppHome(activity, result);
        assertNull(await(result));
    }

    @Test
    public void manufacturers() throws Exception {
        reply(200, "{\"manufacturers\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getManufacturers(activity, 2, result);
        assertTrue(await(result).has("manufacturers"));
        assertEquals("manufacturers?page=2", path());
    }

    @Test
    public void manufacturerProducts() throws Exception {
        reply(200, "{\"products\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getManufacturerProducts(activity, 6, 1, true, result);
        assertTrue(await(result).has("products"));
        assertEquals("manufacturer_products?manufacturer_id=6&page=1&home=true", path());
    }

    @Test
    public void requestQuoteSendsFieldsAsParts() throws Exception {
        reply(200, "{}");
        Result<ApiResult<Boolean>> result = new Result<>();
        ProductsApi.requestQuote(activity, 5, Collections.singletonList(
                new CustomField("note", "ten boxes", null, true)), result);
        assertTrue(await(result).getValue());
        RecordedRequest request = request();
        // The quote goes as a POST to request/quote with the product id.
        assertEquals("POST /api/request/quote/5 HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The field key is the part name and its value is the part body.
        assertTrue(body.contains("name=\"note\"") && body.contains("ten boxes"));
    }

    @Test
    public void requestQuoteSendsFilesAndReadsTheErrorMessage() throws Exception {
        File file = File.createTempFile("plan", ".txt");
        Files.write(file.toPath(), "plan text".getBytes());
        // A 422 with a message: the result is false and carries that message.
        reply(422, "{\"message\":\"Too many\"}");
        Result<ApiResult<Boolean>> result = new Result<>();
        ProductsApi.requestQuote(activity, 5, Arrays.asList(new CustomField("note", "x", null, false),
                new CustomField("plan", null, file, true)), result);
        assertFalse(await(result).getValue());
        assertEquals("Too many", result.value.getMessage());
        String body = request().getBody().readUtf8();
        assertTrue(body.contains("filename=\"" + file.getName() + "\"") && body.contains("plan text"));
    }

    @Test
    public void requestQuoteWithAnEmptyRequiredFieldSendsNothing() throws Exception {
        Result<ApiResult<Boolean>> result = new Result<>();
        ProductsApi.requestQuote(activity, 5, Collections.singletonList(
                new CustomField("note", "", null, true)), result);
        assertFalse(await(result).getValue());
        // The failed check gives the generic restapi_error text as its message.
        assertEquals(activity.getString(R.string.restapi_error), result.value.getMessage());
        // Nothing reaches the server when a required field is empty.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unauthorizedLogsInAgainAndRepeats() throws Exception {
        saveCredentials();
        reply(401, "");
        // The login reply, expected to carry the token t1 checked below.
        reply(200, USER);
        reply(200, "{\"products\":[]}");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getNewProducts(activity, 1, false, result);
        assertTrue(await(result).has("products"));
        assertEquals("new_products?page=1", path());
        // The login sends id_guest=0 and the saved credentials.
        assertEquals("auth/login?id_guest=0&username=ann&password=pw", path());
        RecordedRequest repeated = request();
        assertEquals("/api/new_products?page=1", repeated.getPath());
        // The repeated call carries the new token, which the interceptor reads on each request.
        assertEquals("Bearer t1", repeated.getHeader("Authorization"));
    }

    @Test
    public void failedReloginGivesNullAndEndsTheSession() throws Exception {
        saveCredentials();
        reply(401, "");
        // The second 401 answers the login itself.
        reply(401, "");
        Result<JsonObject> result = new Result<>();
        ProductsApi.getNewProducts(activity, 1, false, result);
        assertNull(await(result));
        // Two requests, the first call and the failed login; the call is not repeated.
        assertEquals(2, server.getRequestCount());
        // The saved username is gone, since the session was ended.
        assertNull(Prefs.getUsername(activity));
    }
}
