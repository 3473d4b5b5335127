package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Base of the request classes: the client on the shop's base URL, and the helpers that read the
 * replies.
 */
public class ApiHelper {
    // The client, made once for the app
    private static Context clientApp;
    private static ApiClient client;

    /**
     * The client on the base_url setting. Each request carries the saved access token and the
     * saved session cookies, so a login is used by the calls after it.
     */
    public static ApiClient getClient(Context context) {
        final Context app = context.getApplicationContext();
        if (app != clientApp) {
            OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                String token = Prefs.getAuthToken(app);
                if (!TextUtils.isEmpty(token)) {
                    request.header("Authorization", "Bearer " + token);
                }
                String cookies = SessionCookies.getCookieHeader(app);
                if (!TextUtils.isEmpty(cookies)) {
                    request.header("Cookie", cookies);
                }
                return chain.proceed(request.build());
            }).build();
            client = new ApiClient(app.getString(R.string.base_url), http);
            clientApp = app;
        }
        return client;
    }

    /** The same as {@link #getClient}. */
    public static ApiClient client(Context context) {
        return getClient(context);
    }

    /** The same as {@link #getClient}. */
    public static ApiClient getRetrofit(Context context) {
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
    public static String getErrorMessage(ApiResponse<JsonObject> response) {
        String message = response.a() != null ? getErrorMessage(response.a()) : null;
        if (message == null && response.d() != null) {
            try {
                message = getErrorMessage(JsonParser.parseString(response.d().w()).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                // An error body that is no JSON object carries no message
            }
        }
        return message;
    }

    /** The same as {@link #getErrorMessage(ApiResponse)}. */
    public static String responseMessage(ApiResponse<JsonObject> response) {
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
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
