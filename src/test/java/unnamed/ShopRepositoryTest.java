/*
 * Covers ShopRepository: password and social logins, relogin from saved state, sign-up, customer
 * and list fetches, addresses, wishlist, passwords and contact messages. Each test checks what
 * gets saved in Prefs or the activity's cache, what request was sent, and how a status code
 * becomes a message. Login maps 400, 401, 403 and 500 to different results. Other calls pick their
 * own fallback strings and show the server's message only where a test asserts it. The last two
 * tests show a 401 triggering relogin and a retry, and a failed relogin clearing the session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class ShopRepositoryTest extends ServerTest {
    /**
     * USER contains "null" only as the refresh token, so this yields the same user with refresh
     * token "r1".
     */
    private static final String USER_R1 = USER.replace("null", "\"r1\"");

    @After
    public void signOut() {
        // Clears the static Facebook token and Google account that relogin reads, so a sign-in set
        // in one test does not reach the next.
        AccessToken.setCurrentAccessToken(null);
        GoogleSignInAccount.setSignedIn(null);
    }

    private ApiResult<Boolean> login() throws Exception {
        Result<ApiResult<Boolean>> result = new Result<>();
        ShopRepository.login(activity, "ann", "pw", result);
        return await(result);
    }

    private ApiResult<Boolean> relogin() throws Exception {
        Result<ApiResult<Boolean>> result = new Result<>();
        ShopRepository.reloginSaved(activity, result);
        return await(result);
    }

    @Test
    public void loginSavesTheUserAndTheNextCallCarriesItsToken() throws Exception {
        reply(200, USER_R1);
        reply(200, "{}");
        reply(200, USER);
        assertTrue(login().getValue());
        // The query carries a positive guest id ahead of the credentials.
        assertTrue(path().matches("auth/login\\?id_guest=[1-9][0-9]*&username=ann&password=pw"));
        assertEquals("t1", Prefs.getAuthToken(activity));
        assertEquals("r1", Prefs.getRefreshToken(activity));
        // A successful login saves the access token, the refresh token and the username.
        assertEquals("ann", Prefs.getUsername(activity));

        Result<JsonObject> customer = new Result<>();
        ShopRepository.getCustomer(activity, customer);
        await(customer);
        // Later calls send the saved access token as a Bearer Authorization header.
        assertEquals("Bearer t1", request().getHeader("Authorization"));

        Result<ApiResult<Boolean>> refreshed = new Result<>();
        ShopRepository.refreshToken(activity, "r1", refreshed);
        assertTrue(await(refreshed).getValue());
        RecordedRequest request = request();
        assertEquals("POST /api/auth/refresh_token HTTP/1.1", request.getRequestLine());
        // refreshToken posts the given token as JSON to auth/refresh_token, and the third reply
        // answers it.
        assertEquals(json("{\"refresh_token\":\"r1\"}"), json(request.getBody().readUtf8()));
    }

    @Test
    public void loginFailureMessages() throws Exception {
        reply(400, "");
        reply(401, "{\"message\":\"Wrong password\"}");
        reply(500, "");
        reply(403, "");
        // An empty 400 gives validation_failed.
        assertEquals(activity.getString(R.string.validation_failed), login().getMessage());
        // A 401 with a message shows that message.
        assertEquals("Wrong password", login().getMessage());
        // An empty 500 gives server_error.
        assertEquals(activity.getString(R.string.server_error), login().getMessage());
        ApiResult<Boolean> last = login();
        assertFalse(last.getValue());
        // An empty 403 gives false and authentication_failed.
        assertEquals(activity.getString(R.string.authentication_failed), last.getMessage());
        // None of the failed logins saved a token.
        assertNull(Prefs.getAuthToken(activity));
    }

    private ApiResult<JsonObject> facebook() throws Exception {
        Result<ApiResult<JsonObject>> result = new Result<>();
        // The Facebook token is sent as access_token.
        ShopRepository.socialLoginFacebook(activity, new AccessToken("fb", new Date()), result);
        return await(result);
    }

    @Test
    public void socialLoginFacebookAndGoogle() throws Exception {
        reply(200, USER);
        reply(400, "{\"message\":\"Bad token\"}");
        reply(400, "");
        reply(401, "{\"message\":\"ignored\"}");
        reply(500, "");
        // On success the value is the reply object itself.
        assertEquals("t1", facebook().getValue().get("access_token").getAsString());
        assertEquals(json("{\"provider\":\"Facebook\",\"token\":{\"access_token\":\"fb\"}}"), body());
        assertEquals("Bad token", facebook().getMessage());
        assertEquals(activity.getString(R.string.validation_failed), facebook().getMessage());
        // Unlike password login, a 401 here gives authentication_failed and ignores the reply's
        // message.
        assertEquals(activity.getString(R.string.authentication_failed), facebook().getMessage());
        assertEquals(activity.getString(R.string.server_error), facebook().getMessage());

        reply(500, "");
        Result<ApiResult<JsonObject>> result = new Result<>();
        // An expiry of 60 is sent as expires_in 60000.
        ShopRepository.socialLoginGoogle(activity, "g-code", false, 60, result);
        assertNull(await(result).getValue());
        assertEquals(activity.getString(R.string.server_error), result.value.getMessage());
        // Skips the four unread Facebook requests, so the next body is the Google one.
        for (int i = 0; i < 4; i++) {
            request();
        }
        assertEquals(json("{\"provider\":\"Google\",\"token\":{\"code\":\"g-code\",\"expires_in\":60000}}"), body());
    }

    @Test
    public void socialLoginSavesTheUserAndProvider() throws Exception {
        reply(200, USER);
        Result<ApiResult<Boolean>> result = new Result<>();
        // The expiry is sent unchanged as expires_at, unlike the Google case.
        ShopRepository.socialLogin(activity, "Apple", "tok", 99, result);
        assertTrue(await(result).getValue());
        assertEquals(json("{\"provider\":\"Apple\",\"token\":{\"access_token\":\"tok\",\"expires_at\":99}}"), body());
        assertEquals("t1", Prefs.getAuthToken(activity));
        // The provider is saved, and relogin reads it to choose how to sign in again.
        assertEquals("Apple", Prefs.getSocialProvider(activity));
    }

    @Test
    public void reloginUsesWhatWasSaved() throws Exception {
        // With nothing saved, relogin gives false and authentication_failed.
        ApiResult<Boolean> nothing = relogin();
        assertFalse(nothing.getValue());
        assertEquals(activity.getString(R.string.authentication_failed), nothing.getMessage());

        Prefs.setSocialProvider(activity, "Facebook");
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(1000)));
        // A Facebook token whose expiry has passed gives false with no reply queued.
        assertFalse("an expired token is no login", relogin().getValue());
        AccessToken.setCurrentAccessToken(new AccessToken("fb", new Date(System.currentTimeMillis() + 60000)));
        reply(200, USER);
        assertTrue(relogin().getValue());
        // With a valid current token and a saved provider of Facebook, relogin posts that token.
        assertEquals("fb", body().getAsJsonObject("token").get("access_token").getAsString());

        Prefs.setSocialProvider(activity, "Google");
        // With Google saved but no signed-in account, relogin gives false.
        assertFalse(relogin().getValue());
        GoogleSignInAccount.setSignedIn(new GoogleSignInAccount("gg"));
        reply(200, USER);
        assertTrue(relogin().getValue());
        // The signed-in account's token is sent as access_token.
        assertEquals(json("{\"provider\":\"Google\",\"token\":{\"access_token\":\"gg\"}}"), body());

        saveCredentials();
        reply(200, USER_R1);
        assertTrue(relogin().getValue());
        // Once a username and password are saved, relogin posts auth/login with the saved guest id
        // 0, even though the provider and Google account are still set.
        assertEquals("auth/login?id_guest=0&username=ann&password=pw", path());
        reply(200, USER);
        assertTrue(relogin().getValue());
        // After a login that saved refresh token r1, the next relogin goes to refresh_token
        // instead of auth/login.
        assertEquals("/api/auth/refresh_token", request().getPath());
    }

    @Test
    public void signUpSendsFieldsAndGivesTheVerificationMessage() throws Exception {
        reply(200, "{\"needs_verification\":true,\"message\":\"Check your mail\"}");
        Result<ContactResult> result = new Result<>();
        ShopRepository.signUp(activity, "Facebook", "a@b.c",
                Collections.singletonList(new CustomField("firstname", "Ann", null, true)), result);
        // A 200 reply gives success, the verification flag and the server's message.
        assertTrue(await(result).success);
        assertTrue(result.value.needsVerification);
        assertEquals("Check your mail", result.value.message);
        RecordedRequest request = request();
        assertEquals("/api/auth/signup", request.getPath());
        String body = request.getBody().readUtf8();
        // Provider, identifier and each field are sent as multipart parts.
        assertTrue(body.contains("name=\"provider\"") && body.contains("Facebook"));
        assertTrue(body.contains("name=\"identifier\"") && body.contains("a@b.c"));
        assertTrue(body.contains("name=\"firstname\"") && body.contains("Ann"));
    }

    @Test
    public void signUpErrors() throws Exception {
        File file = File.createTempFile("idcard", ".png");
        reply(409, "{\"message\":\"Email taken\"}");
        reply(400, "");
        Result<ContactResult> result = new Result<>();
        ShopRepository.signUp(activity, null, null, Arrays.asList(new CustomField("doc", null, file, true)), result);
        assertFalse(await(result).success);
        // A 409 with a message shows that message, and the file field is uploaded under its file
        // name.
        assertEquals("Email taken", result.value.message);
        assertTrue(request().getBody().readUtf8().contains("filename=\"" + file.getName() + "\""));

        result = new Result<>();
        ShopRepository.signUp(activity, null, null, Arrays.asList(new CustomField("name", "Ann", null, true)), result);
        // An empty 400 gives sign_up_error.
        assertEquals(activity.getString(R.string.sign_up_error), await(result).message);

        result = new Result<>();
        ShopRepository.signUp(activity, null, null, Arrays.asList(new CustomField("name", null, null, true)), result);
        assertEquals(activity.getString(R.string.generic_error), await(result).message);
        // Only two requests: a field with neither value nor file ends in generic_error without
        // being sent.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void customerContactsAndOrder() throws Exception {
        reply(200, "{\"firstname\":\"Ann\"}");
        reply(200, "{\"contacts\":[]}");
        reply(200, "{\"id\":7}");
        Result<JsonObject> customer = new Result<>();
        ShopRepository.getCustomer(activity, customer);
        assertEquals("Ann", await(customer).get("firstname").getAsString());
        Result<JsonObject> contacts = new Result<>();
        ShopRepository.getContacts(activity, contacts);
        assertTrue(await(contacts).has("contacts"));
        Result<JsonObject> order = new Result<>();
        ShopRepository.getOrder(activity, 7, order);
        assertEquals(7, await(order).get("id").getAsInt());
        assertEquals("customers/me", path());
        assertEquals("contacts", path());
        assertEquals("orders/7", path());
    }

    @Test
    public void listsAreArraysElseNull() throws Exception {
        reply(200, "[1]");
        reply(200, "{}");
        reply(200, "[1,2]");
        reply(200, "[]");
        reply(200, "{\"products\":[]}");
        Result<JsonArray> notifications = new Result<>();
        // Only the first number reaches the query, as offset. The second argument does not appear
        // in the path.
        ShopRepository.getNotifications(activity, 0, 10, notifications);
        assertEquals(1, await(notifications).size());
        Result<JsonArray> orders = new Result<>();
        ShopRepository.getOrders(activity, 10, 10, orders);
        // An object where an array is expected gives null. An empty array gives an empty array,
        // not null.
        assertNull(await(orders));
        Result<JsonArray> addresses = new Result<>();
        ShopRepository.getAddresses(activity, addresses);
        assertEquals(2, await(addresses).size());
        Result<JsonArray> vouchers = new Result<>();
        ShopRepository.getVouchers(activity, vouchers);
        assertEquals(0, await(vouchers).size());
        Result<JsonObject> wishlist = new Result<>();
        ShopRepository.getWishlist(activity, wishlist);
        assertTrue(await(wishlist).has("products"));
        assertEquals("notifications?offset=0", path());
        assertEquals("orders?offset=10", path());
        assertEquals("addresses", path());
        assertEquals("vouchers", path());
        assertEquals("wishlist/mine", path());
    }

    @Test
    public void updateCustomerSendsFields() throws Exception {
        reply(200, "{}");
        reply(400, "{}");
        Result<Boolean> result = new Result<>();
        File file = File.createTempFile("avatar", ".png");
        ShopRepository.updateCustomer(activity, Arrays.asList(new CustomField("phone", "123", null, false),
                new CustomField("avatar", null, file, false)), result);
        // Text values and files go in one multipart POST to customers/me.
        assertTrue(await(result));
        RecordedRequest request = request();
        assertEquals("POST /api/customers/me HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("123"));
        assertTrue(body.contains("filename=\"" + file.getName() + "\""));
        result = new Result<>();
        ShopRepository.updateCustomer(activity, Collections.emptyList(), result);
        // An empty list is answered by the queued 400 and gives false.
        assertFalse(await(result));
    }

    private ApiResult<Boolean> saveAddress(int id) throws Exception {
        Result<ApiResult<Boolean>> result = new Result<>();
        // The id decides create or update. Other arguments are fixed so only that changes between
        // cases.
        ShopRepository.saveAddress(activity, id, "Home", "Ann", "Lee", "Road 1", null, "Rome", "00100",
                10, 0, "123", null, null, null, null, null, result);
        return await(result);
    }

    @Test
    public void saveAddressCreatesForIdZeroElseUpdates() throws Exception {
        reply(200, "{}");
        reply(400, "{\"message\":\"Bad zip\"}");
        reply(500, "");
        reply(502, "Bad gateway");
        assertTrue(saveAddress(0).getValue());
        RecordedRequest created = request();
        assertEquals("POST /api/addresses HTTP/1.1", created.getRequestLine());
        JsonObject body = json(created.getBody().readUtf8());
        assertEquals("Home", body.get("alias").getAsString());
        assertEquals("00100", body.get("postcode").getAsString());
        // Creating posts to addresses and sends no id_address.
        assertFalse(body.has("id_address"));
        assertEquals("Bad zip", saveAddress(5).getMessage());
        RecordedRequest updated = request();
        assertEquals("/api/addresses/5", updated.getPath());
        // Updating targets addresses/5 and also puts the id in the body.
        assertEquals(5, json(updated.getBody().readUtf8()).get("id_address").getAsInt());
        // An empty 500 on create gives address_create_failed.
        assertEquals(activity.getString(R.string.address_create_failed), saveAddress(0).getMessage());
        // A 502 on update gives address_save_failed, so the fallback depends on the id.
        assertEquals(activity.getString(R.string.address_save_failed), saveAddress(5).getMessage());
    }

    @Test
    public void deleteAddress() throws Exception {
        reply(200, "{}");
        reply(400, "{}");
        reply(500, "{}");
        Result<ApiResult<Boolean>> result = new Result<>();
        ShopRepository.deleteAddress(activity, 3, result);
        assertTrue(await(result).getValue());
        // On success the message carries the deleted id as text.
        assertEquals("3", result.value.getMessage());
        assertEquals("DELETE /api/addresses/3 HTTP/1.1", request().getRequestLine());
        result = new Result<>();
        ShopRepository.deleteAddress(activity, 3, result);
        // A 400 gives address_cannot_delete, and a 500 gives address_delete_failed.
        assertEquals(activity.getString(R.string.address_cannot_delete), await(result).getMessage());
        result = new Result<>();
        ShopRepository.deleteAddress(activity, 3, result);
        assertEquals(activity.getString(R.string.address_delete_failed), await(result).getMessage());
    }

    @Test
    public void wishlistCacheFollows() throws Exception {
        reply(200, "{\"products\":[4]}");
        reply(500, "{}");
        reply(200, "{\"products\":[]}");
        Result<JsonObject> added = new Result<>();
        ShopRepository.addToWishlist(activity, 4, added);
        assertTrue(await(added).has("products"));
        // A successful add marks the product in the activity's cache.
        assertTrue(activity.cache().isInWishlist(4));
        assertEquals(json("{\"id_product\":4}"), body());
        Result<JsonObject> removed = new Result<>();
        ShopRepository.removeFromWishlist(activity, 4, removed);
        assertNull(await(removed));
        // The 500 reply gives null and leaves the cache unchanged.
        assertTrue("a failed remove leaves it in", activity.cache().isInWishlist(4));
        assertEquals("/api/wishlist/remove_product", request().getPath());
        removed = new Result<>();
        ShopRepository.removeFromWishlist(activity, 4, removed);
        assertTrue(await(removed).has("products"));
        // A successful removal clears the cache flag.
        assertFalse(activity.cache().isInWishlist(4));
    }

    @Test
    public void resetAndChangePassword() throws Exception {
        reply(200, "{\"message\":\"Mail sent\"}");
        reply(400, "{\"message\":\"Too short\"}");
        Result<ApiResult<Boolean>> reset = new Result<>();
        ShopRepository.resetPassword(activity, "a@b.c", reset);
        assertTrue(await(reset).getValue());
        assertEquals("Mail sent", reset.value.getMessage());
        // The email goes in the query URL-encoded, with @ as %40.
        assertEquals("auth/reset_password?email=a%40b.c", path());
        Result<ApiResult<Boolean>> change = new Result<>();
        ShopRepository.changePassword(activity, "old", "new", change);
        assertFalse(await(change).getValue());
        assertEquals("Too short", change.value.getMessage());
        // A 400 on the password change gives false with the server's message.
        assertEquals(json("{\"old_password\":\"old\",\"new_password\":\"new\"}"), body());
    }

    @Test
    public void contactMessageWithAndWithoutFile() throws Exception {
        File file = File.createTempFile("shot", ".png");
        reply(200, "{}");
        reply(200, "{}");
        Result<Boolean> result = new Result<>();
        ShopRepository.sendContactMessage(activity, true, "a@b.c", "Hello", 2, 0, null, result);
        assertTrue(await(result));
        String plain = request().getBody().readUtf8();
        assertTrue(plain.contains("Hello") && plain.contains("name=\"id_contact\""));
        // An order id of 0 is left out, while 12 is sent below.
        assertFalse(plain.contains("id_order"));
        result = new Result<>();
        ShopRepository.sendContactMessage(activity, false, "a@b.c", "Hi", 2, 12, file, result);
        assertTrue(await(result));
        String withFile = request().getBody().readUtf8();
        assertTrue(withFile.contains("name=\"id_order\"") && withFile.contains("12"));
        // The attachment is sent as a part named "file" with the file's own name.
        assertTrue(withFile.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
    }

    @Test
    public void unauthorizedLogsInAgainAndRepeats() throws Exception {
        saveCredentials();
        reply(401, "");
        reply(200, USER);
        reply(200, "{\"firstname\":\"Ann\"}");
        Result<JsonObject> result = new Result<>();
        ShopRepository.getCustomer(activity, result);
        assertEquals("Ann", await(result).get("firstname").getAsString());
        // Three requests: the 401, the login with saved credentials, then the repeated customer
        // call, whose reply reaches the callback.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void failedReloginGivesNullAndEndsTheSession() throws Exception {
        saveCredentials();
        activity.cache().setInWishlist(4, true);
        reply(401, "");
        reply(401, "");
        Result<JsonObject> result = new Result<>();
        ShopRepository.getCustomer(activity, result);
        // When the relogin also gets 401, the callback gets null.
        assertNull(await(result));
        assertNull(Prefs.getPassword(activity));
        // The saved password and the cached wishlist state are both cleared.
        assertFalse(activity.cache().isInWishlist(4));
    }
}
