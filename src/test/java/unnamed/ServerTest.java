/*
 * Gives each Robolectric test a new BaseActivity and a MockWebServer. The server listens on the
 * loopback address at the port taken from the base_url resource, and it is shut down after the
 * test. Tests queue replies with reply in the order the app will send its requests. They start an
 * asynchronous call with a Result and block in await while the main looper runs. Afterwards
 * request, path and body each take the next recorded request, so they must be read in the order
 * the calls were made.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mr_apps.mrshop.base.view.BaseActivity;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test from a BaseActivity against the stand-in server on the base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static final String USER = "{\"access_token\":\"t1\",\"refresh_token\":null,\"id_customer\":9,\"group\":{\"id\":3}}";

    MockWebServer server = new MockWebServer();
    BaseActivity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only the port comes from base_url. If the URL names no port, HttpUrl gives the scheme
        // default, 80 or 443.
        server.start(InetAddress.getLoopbackAddress(), HttpUrl.get(activity.getString(R.string.base_url)).port());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    void reply(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    RecordedRequest request() throws InterruptedException {
        // takeRequest returns null after five seconds, and the assertion reports that instead of a
        // later NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    /** The request's path below the base url, with its query. */
    String path() throws InterruptedException {
        // getPath keeps the query, so "/api/cart?payment_method=cod" yields
        // "cart?payment_method=cod".
        return request().getPath().substring("/api/".length());
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    JsonObject body() throws InterruptedException {
        return json(request().getBody().readUtf8());
    }

    /** Saves the credentials that a relogin sends, and the guest id 0 that a login leaves. */
    void saveCredentials() {
        Prefs.setUsername(activity, "ann");
        Prefs.setPassword(activity, "pw");
        Prefs.setGuestId(activity, 0);
    }

    /** Waits, running the main looper, for the callback's result. */
    static <T> T await(Result<T> result) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. Each idle runs the callbacks
        // posted to the main looper, which is where results arrive.
        for (int i = 0; i < 500 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", result.done);
        return result.value;
    }

    /**
     * done separates a callback that delivered null from one that was never called, so tests can
     * assert null results.
     */
    static class Result<T> implements ResultCallback<T> {
        T value;
        boolean done;

        @Override
        public void onResult(T result) {
            value = result;
            done = true;
        }
    }
}
