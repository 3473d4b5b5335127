/*
 * Builds one Retrofit client for the application and supplies helpers that read replies. The
 * interceptor set up in getClient reads the saved access token and cookies afresh on every
 * request, so a login saved after the client was built still applies to later calls. The message
 * helpers look for a "message" string first in the success body, then in the parsed error body.
 * The JSON helpers turn missing or JSON-null values into null or 0, and the alias methods all
 * route to these same few implementations.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the request classes: the client on the shop's base URL, and the helpers that read the
 * replies.
 */
public class ApiHelper {
    // The client, made once for the app
    private static Context clientApp;
    /**
     * Built lazily and kept until a different application context is passed; clientApp records
     * which context built it.
     */
    private static Retrofit client;

    /**
     * The client on the base_url setting. Each request carries the saved access token and the
     * saved session cookies, so a login is used by the calls after it.
     */
    public static Retrofit getClient(Context context) {
        final Context app = context.getApplicationContext();
        // Compared by identity; the application context is one object for the whole process, so
        // the client is built on the first call and reused after.
        if (app != clientApp) {
            OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // Read inside the interceptor rather than once at build time, so a token saved or
                // cleared later is seen by the next request.
                String token = Prefs.getAuthToken(app);
                if (!TextUtils.isEmpty(token)) {
                    request.header("Authorization", "Bearer " + token);
                }
                // Uses header, not addHeader, so any Cookie header already on the request is
                // replaced.
                String cookies = SessionCookies.getCookieHeader(app);
                if (!TextUtils.isEmpty(cookies)) {
                    request.header("Cookie", cookies);
                }
                return chain.proceed(request.build());
            }).build();
            client = new Retrofit.Builder()
                    .baseUrl(app.getString(R.string.base_url))
                    .client(http)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the callbacks on the main thread
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            clientApp = app;
        }
        return client;
    }

    /** The same as {@link #getClient}. */
    public static Retrofit client(Context context) {
        return getClient(context);
    }

    /** The same as {@link #getClient}. */
    public static Retrofit getRetrofit(Context context) {
        return getClient(context);
    }

    /**
     * Whether the reply asks to log in again.
     */
    public static boolean isUnauthorized(int code) {
        return code == 401;
    }

    /** The same as {@link #isUnauthorized}. */
    public static boolean needsRelogin(int code) {
        return isUnauthorized(code);
    }

    /**
     * The "message" of the body, else of the error body, else null.
     */
    public static String getErrorMessage(Response<JsonObject> response) {
        // A body that is present but has no message falls through to the error-body check;
        // Retrofit gives a successful reply no error body, so such a reply ends with null.
        String message = response.body() != null ? getErrorMessage(response.body()) : null;
        if (message == null && response.errorBody() != null) {
            try {
                // string() consumes the error body stream, so it can be read only once per reply;
                // for example, an error body {"message":"Too many"} gives "Too many".
                message = getErrorMessage(JsonParser.parseString(response.errorBody().string()).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                // An error body that is no JSON object carries no message
            }
        }
        return message;
    }

    /** The same as {@link #getErrorMessage(Response)}. */
    public static String responseMessage(Response<JsonObject> response) {
        return getErrorMessage(response);
    }

    /**
     * The "message" of the object, or null.
     */
    public static String getErrorMessage(JsonObject json) {
        return getStringOrNull(json.get("message"));
    }

    /** The same as {@link #getErrorMessage(JsonObject)}. */
    public static String getMessage(JsonObject json) {
        return getErrorMessage(json);
    }

    /** The same as {@link #getErrorMessage(JsonObject)}. */
    public static String messageOf(JsonObject json) {
        return getErrorMessage(json);
    }

    /**
     * The value as a string, or null when it is missing or JSON null.
     */
    public static String getStringOrNull(JsonElement value) {
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The value as an int, or 0 when it is missing or JSON null.
     */
    public static int getInt(JsonElement value) {
        // A real 0 and a missing value both give 0, so callers cannot tell them apart.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
