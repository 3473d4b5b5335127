/*
 * Wraps a Retrofit interface for a shop backend's account endpoints and turns each asynchronous
 * response into a call on a caller-supplied ResultCallback. Logins funnel through
 * socialLoginCallback, which parses the returned user, stores the session in Prefs via
 * saveUserInfo and reports true or false. Requests made for a signed-in customer check
 * needsRelogin on the status code. When it fires they run reloginSaved, which replays the stored
 * refresh token, credentials or social provider, then either repeats the whole request or reports
 * null and logs the activity out. Many handlers also clear or patch the activity's cache before
 * answering.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mr_apps.mrshop.base.view.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every method is static and asynchronous: it enqueues a Retrofit call and returns at once, and
 * the outcome arrives later through the callback argument.
 */
public class ShopRepository extends ApiHelper {
    /**
     * Builds a ShopApi proxy from the client that ApiHelper.client returns for this context. Every
     * repository method calls this again rather than keeping one instance, so each request gets
     * its ShopApi from a fresh create call.
     */
    public static ShopApi api(Context context) {
        return ApiHelper.client(context).create(ShopApi.class);
    }

    // -- Auth --
    public static void login(Context context, String username, String password, final ResultCallback<ApiResult<Boolean>> callback) {
        // Sends the stored guest id along with the credentials and hands the response to
        // socialLoginCallback with the username and password. On success they are written to
        // Prefs, which lets reloginSaved replay this login later. The provider argument is null
        // because this is not a social login.
        api(context).loginWithCredentials(Prefs.getGuestId(context), username, password).enqueue(socialLoginCallback(context, username, password, null, callback));
    }

    /**
     * Exchanges a Facebook access token for a backend session by posting
     * {"provider":"Facebook","token":{"access_token":...}}. Unlike socialLogin, the response JSON
     * goes straight to the caller and nothing is written to Prefs here.
     */
    public static void socialLoginFacebook(final Context context, final AccessToken token, final ResultCallback<ApiResult<JsonObject>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("provider", "Facebook");

        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty("access_token", token.getToken());
        body.add("token", tokenObj);

        api(context).authenticateSocial(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject json = response.body();
                // A 200 without a body counts as a failure too. Status codes map to messages in
                // this order: 401 gives authentication_failed; 400 gives the server's message when
                // responseMessage returns one and validation_failed when it returns null; 500
                // gives server_error; anything else, including a 200 with no body, falls back to
                // authentication_failed. The data slot is null on every path through this branch.
                if (json == null || response.code() != 200) {
                    String message = ApiHelper.responseMessage(response);
                    if (response.code() == 401) {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
                    } else if (response.code() == 400) {
                        if (message == null) {
                            callback.onResult(new ApiResult<>(null, context.getString(R.string.validation_failed)));
                        } else {
                            callback.onResult(new ApiResult<>(null, message));
                        }
                    } else if (response.code() == 500) {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.server_error)));
                    }  else {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
                    }
                } else {
                    callback.onResult(new ApiResult<>(json, null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A network or conversion failure reports authentication_failed with no data, and
                // the Throwable is dropped.
                callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
            }
        });
    }

    /**
     * Builds the same request as the Facebook variant but with provider "Google". The token object
     * carries the value under "access_token" when isAccess_token is true and under "code"
     * otherwise, so one method serves both kinds of token. Error mapping and the raw-JSON result
     * are identical, and no session is stored.
     */
    public static void socialLoginGoogle(final Context context, String token, boolean isAccess_token, long expires_in, final ResultCallback<ApiResult<JsonObject>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("provider", "Google");

        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty(isAccess_token ? "access_token" : "code", token);

        // expires_in is added only when it is positive, and it is multiplied by 1000 before
        // sending, so 3600 goes out as 3600000. A zero or negative value leaves the field out. The
        // multiplication is done in long arithmetic because expires_in is a long.
        if (expires_in > 0) {
            tokenObj.addProperty("expires_in", expires_in * 1000);
        }
        body.add("token", tokenObj);

        api(context).authenticateSocial(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject json = response.body();
                if (json == null || response.code() != 200) {
                    String message = ApiHelper.responseMessage(response);
                    if (response.code() == 401) {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
                    } else if (response.code() == 400) {
                        if (message == null) {
                            callback.onResult(new ApiResult<>(null, context.getString(R.string.validation_failed)));
                        } else {
                            callback.onResult(new ApiResult<>(null, message));
                        }
                    } else if (response.code() == 500) {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.server_error)));
                    }  else {
                        callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
                    }
                } else {
                    callback.onResult(new ApiResult<>(json, null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(null, context.getString(R.string.authentication_failed)));
            }
        });
    }

    /**
     * Builds the social-login body for any provider name and routes the response through
     * socialLoginCallback. Unlike socialLoginFacebook and socialLoginGoogle, a success here stores
     * the session and records providerName for reloginSaved. Username and password are passed as
     * null, so saveUserInfo leaves any stored credentials as they are.
     */
    public static void socialLogin(final Context context, final String providerName, String token, long expires_at, final ResultCallback<ApiResult<Boolean>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("provider", providerName);

        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty("access_token", token);
        // expires_at is sent unchanged when it is positive. reloginSaved passes either a Facebook
        // expiry from Date.getTime (milliseconds since the epoch) or -1 for Google, which leaves
        // the field out.
        if (expires_at > 0) tokenObj.addProperty("expires_at", expires_at);

        body.add("token", tokenObj);
        api(context).authenticateSocial(body).enqueue(socialLoginCallback(context, null, null, providerName, callback));
    }

    /**
     * Shared response handler for credential login, socialLogin and refreshToken. Each caller
     * supplies only what it wants persisted: login passes username and password, socialLogin
     * passes the provider, and refreshToken passes nulls. Because saveUserInfo writes only
     * non-null values, a refresh never erases stored credentials or the stored provider.
     */
    public static Callback<JsonObject> socialLoginCallback(final Context context, final String username, final String password, final String providerName, final ResultCallback<ApiResult<Boolean>> callback) {
        return new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject json = response.body();
                // Any non-200 code, or a 200 without a body, reports false. Unlike the Facebook
                // and Google handlers, a non-empty server message from responseMessage wins for
                // every status code. Only when that message is null or empty does the code choose:
                // 400 gives validation_failed, 500 gives server_error, and anything else gives
                // authentication_failed.
                if (json == null || response.code() != 200) {
                    String message = ApiHelper.responseMessage(response);
                    if (TextUtils.isEmpty(message)) {
                        if (response.code() == 400) {
                            message = context.getString(R.string.validation_failed);
                        } else if (response.code() == 500) {
                            message = context.getString(R.string.server_error);
                        } else {
                            message = context.getString(R.string.authentication_failed);
                        }
                    }
                    callback.onResult(new ApiResult<>(false, message));
                } else {
                    // LOWER_CASE_WITH_UNDERSCORES maps Java field names such as accessToken to
                    // JSON keys such as access_token. The UserInfo fields must therefore stay
                    // camelCase versions of the backend keys, or parsing will leave them unset.
                    Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    UserInfo userInfo = gson.fromJson(json, UserInfo.class);

                    Log.d("Login", "UserInfo:\n" + userInfo.toString());
                    // The group id is read through getGroup(), so the success response is expected
                    // to contain a group object. saveUserInfo stores the tokens, customer id and
                    // group before the callback hears true, so Prefs already holds the new values
                    // when the callback runs.
                    int groupId = userInfo.getGroup().getId();
                    saveUserInfo(context, userInfo.getAccessToken(), userInfo.getRefreshToken(), username, password, providerName, userInfo.getId(), groupId);

                    callback.onResult(new ApiResult<>(true, null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A transport failure reports false with authentication_failed, and nothing in
                // Prefs changes.
                callback.onResult(new ApiResult<>(false, context.getString(R.string.authentication_failed)));
            }
        };
    }

    /**
     * Restores a session from what earlier logins stored, trying sources in a fixed order: first a
     * saved refresh token, then a saved username and password pair, then the saved social
     * provider. Only one path runs, and each path ends in one call on callback, either through the
     * chosen login method or with errorRes.
     */
    public static void reloginSaved(final Context context, final ResultCallback<ApiResult<Boolean>> callback) {
        final String username = Prefs.getUsername(context);
        final String password = Prefs.getPassword(context);
        final String socialProvider = Prefs.getSocialProvider(context);
        final String refreshToken = Prefs.getRefreshToken(context);

        // A single failure result, false with authentication_failed, shared by every branch that
        // cannot attempt a login. It is built even when a login does go ahead.
        ApiResult errorRes = new ApiResult<>(false, context.getString(R.string.authentication_failed));
        // A stored refresh token takes priority, so once one exists the saved password and
        // provider are not consulted here. A failed refresh reports false through
        // socialLoginCallback rather than falling through to the next source.
        if (refreshToken != null) {
            ShopRepository.refreshToken(context, refreshToken, callback);
        } else if (username != null && password != null) {
            // Login with saved credentials
            ShopRepository.login(context, username, password, callback);
        } else if (socialProvider != null) {
            // Facebook is replayed through the SDK's current token. A missing or expired token
            // fails at once without sending any request. Otherwise the token's expiry date is
            // passed as epoch milliseconds, so socialLogin sends it as expires_at.
            if (socialProvider.equals("Facebook")) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    callback.onResult(errorRes);
                } else {
                    ShopRepository.socialLogin(context, socialProvider, accessToken.getToken(), accessToken.getExpires().getTime(), callback);
                }
            } else if (socialProvider.equals("Google")) {
                // Google is replayed with the ID token of the currently signed-in account and -1
                // for the expiry, so expires_at is left out. A provider name other than Facebook
                // or Google fails with errorRes.
                GoogleSignInAccount account = GoogleAuth.getSignedInAccount(context);
                if (account == null) {
                    Log.d("TAG", "Google was null");
                    callback.onResult(errorRes);
                } else {
                    ShopRepository.socialLogin(context, socialProvider, account.getIdToken(), -1, callback);
                }
            } else {
                callback.onResult(errorRes);
            }
        } else {
            callback.onResult(errorRes);
        }
    }

    /**
     * Posts the stored refresh token and reuses socialLoginCallback with every optional value
     * null. A successful refresh therefore replaces the access token, user id, group and, when the
     * response has one, the refresh token. Saved credentials and the saved provider are left
     * untouched.
     */
    public static void refreshToken(Context context, String refreshToken, ResultCallback<ApiResult<Boolean>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", refreshToken);
        api(context).refreshSession(body).enqueue(socialLoginCallback(context, null, null, null, callback));
    }

    public static void saveUserInfo(Context context, String
            accessToken, String refreshToken, String username, String password, String provider, String id_customer, int group) {
        // The access token, customer id, group and logged-in flag are written on every successful
        // login. The guest id is reset to 0, which replaces whatever guest id was recorded before
        // this login.
        Prefs.setAccessToken(context, accessToken);
        Prefs.setUserId(context, id_customer);
        Prefs.setGuestId(context, 0);
        Prefs.setGroupId(context, group);
        Prefs.setLoggedIn(context, true);

        // Save credentials if not null
        if (username != null && password != null) {
            Prefs.setUsername(context, username);
            Prefs.setPassword(context, password);
        }
        if (provider != null) {
            Prefs.setSocialProvider(context, provider);
        }
        // A null refresh token leaves any earlier one in Prefs, and reloginSaved will keep
        // preferring that earlier token.
        if (refreshToken != null) {
            Prefs.setRefreshToken(context, refreshToken);
        }
    }

    /**
     * Submits the registration form as multipart parts built from the custom fields. When both
     * id_gender and email are given, they are sent as the "provider" and "identifier" parts; if
     * either is null, neither part is added. The callback receives one ContactResult: either
     * success, possibly carrying a verification notice, or failure with a message.
     */
    public static void signUp(final BaseActivity activity, String id_gender, final String email, final List<CustomField> fields, final ResultCallback<ContactResult> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        List<MultipartBody.Part> files = new ArrayList<>();

        // Social login
        if (id_gender != null && email != null) {
            // getBytes uses the platform default charset. Every plain-value part in this file is
            // wrapped the same way, as a text/plain RequestBody.
            params.put("provider", RequestBody.create(MediaType.parse("text/plain"), id_gender.getBytes()));
            params.put("identifier", RequestBody.create(MediaType.parse("text/plain"), email.getBytes()));
        }

        // populate fills params and files from the fields. A false return stops here with
        // generic_error, and no request is sent.
        if (!CustomField.populate(fields, params, files)) {
            callback.onResult(new ContactResult(false, activity.getString(R.string.generic_error)));
            return;
        }

        Callback<JsonElement> signUpCallback = new Callback<JsonElement>() {
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(new ContactResult(false, activity.getString(R.string.sign_up_error)));
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The body is cast to JsonObject, so a success response is expected to be a JSON
                // object. Failure means any non-200 code or an empty body.
                JsonObject json = (JsonObject) response.body();
                if (json == null || response.code() != 200) {
                    String message = null;

                    // Error info
                    try {
                        // The error body is parsed as a JSON object, and messageOf extracts its
                        // text. A missing error body, an unreadable stream or non-object JSON
                        // throws and is caught. That leaves message null, so the status-code
                        // fallback below applies.
                        JsonObject errorJson = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
                        message = messageOf(errorJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Message precedence: the server's message when it is non-empty, then
                    // sign_up_error for 400, then authentication_failed for every other code.
                    if (!TextUtils.isEmpty(message)) {
                        callback.onResult(new ContactResult(false, message));
                    } else if (response.code() == 400) {
                        callback.onResult(new ContactResult(false, activity.getString(R.string.sign_up_error)));
                    } else {
                        callback.onResult(new ContactResult(false, activity.getString(R.string.authentication_failed)));
                    }
                } else {
                    // A success may carry needs_verification. When it is present, its boolean and
                    // the accompanying "message" string are passed on. When it is absent, the
                    // result is success with no message and no verification.
                    if (json.has("needs_verification")) {
                        boolean needsVerification = json.get("needs_verification").getAsBoolean();
                        String message = json.get("message").getAsString();
                        callback.onResult(new ContactResult(true, message, needsVerification));
                    } else {
                        callback.onResult(new ContactResult(true, null, false));
                    }
                }
            }
        };

        ShopApi api = api(activity);
        Call<JsonElement> call;
        // Two endpoints share the signup path. The variant with file parts is used only when
        // populate produced at least one file; otherwise the call without parts is used.
        if (files.isEmpty()) {
            call = api.signUp(params);
        } else {
            call = api.signUpWithFiles(params, files.toArray(new MultipartBody.Part[]{}));
        }
        call.enqueue(signUpCallback);
    }

    // -- Basics --
    public static void getCustomer(final BaseActivity activity, final ResultCallback<JsonObject> callback) {
        // Fetches the signed-in customer, following the pattern the authenticated calls below
        // share. If needsRelogin accepts the status, reloginSaved runs; on true, the whole method
        // is called again with the same arguments, which issues a new request. On false, the
        // callback gets null and the activity is logged out. Any other response passes the body
        // through, which Retrofit leaves null for non-2xx responses. A transport failure also
        // yields null.
        api(activity).fetchCustomer().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The relogin check runs before the body is read, so a response that calls for
                // relogin never reaches the caller as data.
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getCustomer(activity, callback); // Retry request
                            } else {
                                // The caller is told null before activity.logout(true) is invoked.
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getContacts(final BaseActivity activity, final ResultCallback<JsonObject> callback) {
        // Uses the same relogin-and-retry pattern as getCustomer, here for the contacts endpoint.
        // The body is passed through as it is, and null covers both error responses and transport
        // failures.
        api(activity).fetchContacts().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getContacts(activity, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getNotifications(final BaseActivity activity, final int offset, final int limit, final ResultCallback<JsonArray> callback) {
        // Only offset reaches the request, converted to a string for the query. limit is carried
        // along only so that a retry after relogin repeats the same arguments.
        api(activity).fetchNotifications(String.valueOf(offset)).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getNotifications(activity, offset, limit, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                // The caller gets an array only for a 2xx response whose body is a JSON array. An
                // object body, an empty body or an error response all become null, while an empty
                // page arrives as an empty array.
                callback.onResult(response.isSuccessful() && response.body() != null && response.body().isJsonArray() ? response.body().getAsJsonArray() : null);
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getOrders(final BaseActivity activity, final int offset, final int limit, final ResultCallback<JsonArray> callback) {
        // Orders are paged the same way as notifications: the offset goes out as a string query
        // value, limit is kept only for the retry, and the same array-or-null rule decides the
        // result.
        api(activity).fetchOrders(String.valueOf(offset)).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getOrders(activity, offset, limit, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.isSuccessful() && response.body() != null && response.body().isJsonArray() ? response.body().getAsJsonArray() : null);
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getAddresses(final BaseActivity activity, final ResultCallback<JsonArray> callback) {
        // Addresses follow the same flow without paging. The endpoint returns JsonElement, and the
        // check below accepts only an array.
        api(activity).fetchAddresses().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getAddresses(activity, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.isSuccessful() && response.body() != null && response.body().isJsonArray() ? response.body().getAsJsonArray() : null);
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getOrder(final BaseActivity activity, final int orderId, final ResultCallback<JsonObject> callback) {
        // Fetches one order through the orders/{id} path. A retry after relogin reuses the same
        // orderId, and the body is passed through unchanged, or null.
        api(activity).fetchOrder(orderId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getOrder(activity, orderId, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getVouchers(final BaseActivity activity, final ResultCallback<JsonArray> callback) {
        // Vouchers are declared as JsonArray directly, so the body arrives already typed and is
        // passed on as it is. A success body that is not an array fails conversion and reaches
        // onFailure, which reports null.
        api(activity).fetchVouchers().enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(@NonNull Call<JsonArray> call, @NonNull Response<JsonArray> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getVouchers(activity, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonArray> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public static void getWishlist(final BaseActivity activity, final ResultCallback<JsonObject> callback) {
        // Reads the wishlist with the same relogin-and-retry flow, handing over the body object or
        // null.
        api(activity).fetchWishlist().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                getWishlist(activity, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    // -- ETC --
    public static void updateCustomer(final BaseActivity activity, List<CustomField> fields, final ResultCallback<Boolean> callback) {
        // Sends profile changes as multipart fields and files. A false return from populate ends
        // with false, and no request is sent. The file array is always passed, empty when no field
        // produced a file; signUp instead switches endpoints in that case.
        HashMap<String, RequestBody> params = new HashMap<>();
        List<MultipartBody.Part> files = new ArrayList<>();

        if (!CustomField.populate(fields, params, files)) {
            callback.onResult(false);
            return;
        }

        api(activity).updateProfile(params, files.toArray(new MultipartBody.Part[]{})).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                // The retry reuses the fields list from the first call, so
                                // populate runs again on the same fields and rebuilds every part.
                                updateCustomer(activity, fields, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                // Remove customer cache
                activity.cache().clearCustomerCache();
                // The customer cache has just been cleared for every response that got past the
                // relogin check, failures included. Success here requires both a 200 status and a
                // non-null body, so a 200 with an empty body reports false.
                boolean successful = response.body() != null && response.code() == 200;
                callback.onResult(successful);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Creates or updates an address from individual values, all sent as JSON properties under the
     * backend's key names, such as postcode for zip, phone_mobile and vat_number. Null strings are
     * still added; Gson's addProperty stores them as JSON null.
     */
    public static void saveAddress(final BaseActivity activity, final int id, final String alias,
                                   final String firstName, final String lastName,
                                   final String address1, final String address2,
                                   final String city, final String zip,
                                   final int id_country, final int id_state, final String phone, final String
                                           phoneMobile, final String other, final String dni, final String company,
                                   final String vatNumber, final ResultCallback<ApiResult<Boolean>> callback) {

        JsonObject body = new JsonObject();
        body.addProperty("alias", alias);
        body.addProperty("firstname", firstName);
        body.addProperty("lastname", lastName);
        body.addProperty("address1", address1);
        body.addProperty("address2", address2);
        body.addProperty("city", city);
        body.addProperty("postcode", zip);
        body.addProperty("id_country", id_country);
        body.addProperty("id_state", id_state);
        body.addProperty("phone", phone);
        body.addProperty("phone_mobile", phoneMobile);
        body.addProperty("other", other);
        body.addProperty("dni", dni);
        body.addProperty("company", company);
        body.addProperty("vat_number", vatNumber);

        Call<JsonObject> call;
        final Callback<JsonObject> saveCallback;
        // id works as the create-or-update switch, so a new address must be passed with id 0. The
        // two branches differ in endpoint, cache step and fallback message.
        if (id == 0) { // Create new address
            call = api(activity).createAddress(body);
            saveCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (needsRelogin(response.code())) {
                        reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                            @Override
                            public void onResult(ApiResult<Boolean> result) {
                                if (result.getData()) {
                                    saveAddress(activity, id, alias, firstName, lastName, address1, address2, city,
                                            zip, id_country, id_state, phone, phoneMobile, other, dni, company, vatNumber, callback); // Retry request
                                } else {
                                    callback.onResult(null);
                                    activity.logout(true);
                                }
                            }
                        });
                        return;
                    }

                    // Remove address cache
                    activity.cache().clearAddresses();

                    // The address cache has already been cleared before the status is checked, so
                    // it is emptied even when creation failed. Only 200 counts as success; any
                    // other code starts from the address_create_failed message.
                    if (response.code() == 200) {
                        callback.onResult(new ApiResult<>(true, null));
                    } else {
                        String errorMessage = activity.getString(R.string.address_create_failed);
                        // The error body is read once as a string. When it parses as a JSON object
                        // with a "message" key, that text replaces the default. Read errors and
                        // parse exceptions are logged and otherwise ignored, and the finally block
                        // makes sure the callback still runs once with whichever message is left.
                        try {
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                String errorBodyString = errorBody.string();
                                if (errorBodyString != null && !errorBodyString.isEmpty()) {
                                    JsonObject errorBodyJsonObj = new JsonParser().parse(errorBodyString).getAsJsonObject();
                                    if (errorBodyJsonObj.has("message")) {
                                        errorMessage = errorBodyJsonObj.get("message").getAsString();
                                    }
                                }
                            }
                        } catch (IOException | RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            callback.onResult(new ApiResult<>(false, errorMessage));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // Transport failures use address_request_failed, which differs from the
                    // messages used when the server rejects the request.
                    callback.onResult(new ApiResult<>(false, activity.getString(R.string.address_request_failed)));
                }
            };
        } else { // Update existing
            // On update the id is sent twice: once in the body as id_address and once in the path.
            body.addProperty("id_address", id);
            call = api(activity).updateAddress(id, body);
            saveCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (needsRelogin(response.code())) {
                        reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                            @Override
                            public void onResult(ApiResult<Boolean> result) {
                                if (result.getData()) {
                                    saveAddress(activity, id, alias, firstName, lastName, address1, address2, city,
                                            zip, id_country, id_state, phone, phoneMobile, other, dni, company, vatNumber, callback); // Retry request
                                } else {
                                    callback.onResult(null);
                                    activity.logout(true);
                                }
                            }
                        });
                        return;
                    }

                    // Update address cache
                    activity.cache().updateAddress(id);

                    // Runs after activity.cache().updateAddress(id), which happens for every
                    // response past the relogin check. The outcome mirrors the create branch, but
                    // the fallback message is address_save_failed.
                    if (response.code() == 200) {
                        callback.onResult(new ApiResult<>(true, null));
                    } else {
                        String errorMessage = activity.getString(R.string.address_save_failed);
                        // Extracts the error message the same way as the create branch: the
                        // server's "message" wins when present, and the finally block reports the
                        // failure once.
                        try {
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                String errorBodyString = errorBody.string();
                                if (errorBodyString != null && !errorBodyString.isEmpty()) {
                                    JsonObject errorBodyJsonObj = new JsonParser().parse(errorBodyString).getAsJsonObject();
                                    if (errorBodyJsonObj.has("message")) {
                                        errorMessage = errorBodyJsonObj.get("message").getAsString();
                                    }
                                }
                            }
                        } catch (IOException | RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            callback.onResult(new ApiResult<>(false, errorMessage));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    callback.onResult(new ApiResult<>(false, activity.getString(R.string.address_request_failed)));
                }
            };
        }
        call.enqueue(saveCallback);
    }

    /**
     * Adds a product to the wishlist by posting {"id_product": productId}. The local cache marks
     * the product as wishlisted only for a 2xx response. The caller receives the body for a 2xx
     * response with content, and null for any other response or failure.
     */
    public static void addToWishlist(final BaseActivity activity, final int productId, final ResultCallback<JsonObject> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("id_product", productId);

        api(activity).addWishlistItem(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                addToWishlist(activity, productId, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                if (response.isSuccessful()) activity.cache().setInWishlist(productId, true);
                callback.onResult(response.body() == null || !response.isSuccessful() ? null : response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Mirrors addToWishlist against wishlist/remove_product. A 2xx response clears the product's
     * wishlist flag in the cache, and the result is the response body or null.
     */
    public static void removeFromWishlist(final BaseActivity activity, final int productId, final ResultCallback<JsonObject> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("id_product", productId);

        api(activity).removeWishlistItem(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                removeFromWishlist(activity, productId, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                if (response.isSuccessful()) activity.cache().setInWishlist(productId, false);
                callback.onResult(response.body() == null || !response.isSuccessful() ? null : response.body());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Deletes an address through DELETE addresses/{id}. The id is removed from the address cache
     * for every response past the relogin check, before the status is inspected.
     */
    public static void deleteAddress(final BaseActivity activity, final int addressId, final ResultCallback<ApiResult<Boolean>> callback) {
        api(activity).deleteAddress(addressId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                deleteAddress(activity, addressId, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                // Remove address cache
                activity.cache().removeAddress(addressId);

                // On 200 the message slot carries the deleted id as a string, so id 42 gives
                // ApiResult(true, "42"). A 400 reports address_cannot_delete, and every other
                // status reports address_delete_failed.
                if (response.code() == 200) {
                    callback.onResult(new ApiResult<>(true, String.valueOf(addressId)));
                } else if (response.code() == 400) {
                    callback.onResult(new ApiResult<>(false, activity.getString(R.string.address_cannot_delete)));
                } else {
                    callback.onResult(new ApiResult<>(false, activity.getString(R.string.address_delete_failed)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.address_delete_failed)));
            }
        });
    }

    /**
     * Asks the server to send a password reset for email, passed as a query parameter on a GET. On
     * success the result is true with whatever responseMessage extracts, which may be null.
     * Failures use the server message only for 400 and generic_error everywhere else.
     */
    public static void resetPassword(final BaseActivity activity, final String email, final ResultCallback<ApiResult<Boolean>> callback) {
        api(activity).sendPasswordReset(email).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                resetPassword(activity, email, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                JsonObject json = response.body();
                if (json == null || response.code() != 200) {
                    String message = ApiHelper.responseMessage(response);
                    if (response.code() == 400) {
                        if (message == null) {
                            callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
                        } else {
                            callback.onResult(new ApiResult<>(false, message));
                        }
                    } else {
                        callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
                    }
                } else {
                    callback.onResult(new ApiResult<>(true, ApiHelper.responseMessage(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
            }
        });
    }

    /**
     * Posts the old and new password as JSON. The user cache is cleared for every response past
     * the relogin check, before the outcome is known. Status handling matches resetPassword: a 200
     * with a body gives true with the response message; a 400 gives the server message or
     * generic_error; any other failure gives generic_error.
     */
    public static void changePassword(final BaseActivity activity, final String oldPassword, final String newPassword, final ResultCallback<ApiResult<Boolean>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("old_password", oldPassword);
        body.addProperty("new_password", newPassword);
        api(activity).editPassword(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                changePassword(activity, oldPassword, newPassword, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                // Remove customer cache
                activity.cache().clearUserCache();

                JsonObject json = response.body();
                if (json == null || response.code() != 200) {
                    String message = ApiHelper.responseMessage(response);
                    if (response.code() == 400) {
                        if (message == null) {
                            callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
                        } else {
                            callback.onResult(new ApiResult<>(false, message));
                        }
                    } else {
                        callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
                    }
                } else {
                    callback.onResult(new ApiResult<>(true, ApiHelper.responseMessage(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(new ApiResult<>(false, activity.getString(R.string.generic_error)));
            }
        });
    }

    /**
     * Sends a contact-form message as multipart parts, attaching one file when one is given. The
     * callback gets true only for status 200, false for other statuses and for transport failures,
     * and null when relogin fails.
     */
    public static void sendContactMessage(final BaseActivity activity, boolean isCustomer, final String email, final String message, final int
            contactId, int orderId, File fileToUpload, final ResultCallback<Boolean> callback) {

        Call<JsonObject> call;
        // The handler captures every original argument. A retry after relogin therefore calls this
        // method again and rebuilds all parts from scratch, including the file part.
        final Callback<JsonObject> sendCallback = new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (needsRelogin(response.code())) {
                    reloginSaved(activity, new ResultCallback<ApiResult<Boolean>>() {
                        @Override
                        public void onResult(ApiResult<Boolean> result) {
                            if (result.getData()) {
                                sendContactMessage(activity, isCustomer, email, message, contactId, orderId, fileToUpload, callback); // Retry request
                            } else {
                                callback.onResult(null);
                                activity.logout(true);
                            }
                        }
                    });
                    return;
                }

                callback.onResult(response.code() == 200);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                callback.onResult(false);
            }
        };

        Map<String, RequestBody> params = new HashMap<>();
        // String.valueOf turns a null email or message into the text "null" instead of failing.
        // isCustomer is sent under the key "agree" as "true" or "false".
        params.put("email", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(email).getBytes()));
        params.put("agree", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(isCustomer).getBytes()));
        params.put("message", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(message).getBytes()));
        params.put("id_contact", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(contactId).getBytes()));

        // id_order is attached only for positive ids, so 0 or a negative value sends the message
        // without an order.
        if (orderId > 0) {
            params.put("id_order", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(orderId).getBytes()));
        }

        ShopApi api = api(activity);

        if (fileToUpload != null && fileToUpload.exists()) {
            // Create a request body with file and image media type
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("image/*"), fileToUpload);

            // Create the file part from the request body, file name and part name
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileToUpload.getName(), fileReqBody);

            call = api.uploadContact(params, filePart);
        } else {
            call = api.sendContact(params);
        }

        call.enqueue(sendCallback);
    }

    /**
     * Retrofit declaration of the backend endpoints. Relative paths are resolved against the base
     * URL of the client built in ApiHelper. Results are Gson tree types, so callers read the
     * fields themselves.
     */
    public interface ShopApi {
        /**
         * Login is a GET that carries the guest id, username and password as query parameters.
         */
        @GET("auth/login")
        Call<JsonObject> loginWithCredentials(@Query("id_guest") int guestId, @Query("username") String
                username, @Query("password") String password);

        @POST("auth/social_login")
        Call<JsonObject> authenticateSocial(@Body JsonObject body);

        @POST("auth/refresh_token")
        Call<JsonObject> refreshSession(@Body JsonObject body);

        /**
         * Both signup declarations share the multipart auth/signup path. The file-array variant is
         * used only when at least one file part exists.
         */
        @Multipart
        @POST("auth/signup")
        Call<JsonElement> signUpWithFiles(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part[] files);

        @Multipart
        @POST("auth/signup")
        Call<JsonElement> signUp(@PartMap Map<String, RequestBody> fields);

        @POST("auth/edit_password")
        Call<JsonObject> editPassword(@Body JsonObject body);

        @GET("auth/reset_password")
        Call<JsonObject> sendPasswordReset(@Query("email") String email);

        @GET("customers/me")
        Call<JsonObject> fetchCustomer();

        /**
         * The profile update always takes a file array, which may be empty.
         */
        @Multipart
        @POST("customers/me")
        Call<JsonElement> updateProfile(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part[] files);

        /**
         * Offsets are declared as strings, and callers convert their int values with
         * String.valueOf.
         */
        @GET("notifications")
        Call<JsonElement> fetchNotifications(@Query("offset") String offset);

        @GET("orders")
        Call<JsonElement> fetchOrders(@Query("offset") String offset);

        @GET("orders/{id}")
        Call<JsonObject> fetchOrder(@Path("id") int orderId);

        @GET("vouchers")
        Call<JsonArray> fetchVouchers();

        @GET("addresses")
        Call<JsonElement> fetchAddresses();

        @POST("addresses")
        Call<JsonObject> createAddress(@Body JsonObject address);

        /**
         * Deleting an address uses the HTTP DELETE verb, while updating one uses POST with the id
         * in the path.
         */
        @DELETE("addresses/{id}")
        Call<JsonObject> deleteAddress(@Path("id") int id);

        @POST("addresses/{id}")
        Call<JsonObject> updateAddress(@Path("id") int id, @Body JsonObject address);

        /**
         * Adding and removing a wishlist item both take {"id_product": n} and differ only in path.
         */
        @POST("wishlist/add_product")
        Call<JsonObject> addWishlistItem(@Body JsonObject body);

        @POST("wishlist/remove_product")
        Call<JsonObject> removeWishlistItem(@Body JsonObject body);

        @GET("wishlist/mine")
        Call<JsonObject> fetchWishlist();

        @GET("contacts")
        Call<JsonObject> fetchContacts();

        /**
         * Contact messages share one path; the variant with a single file part handles uploads.
         */
        @Multipart
        @POST("contacts")
        Call<JsonObject> sendContact(@PartMap Map<String, RequestBody> params);

        @Multipart
        @POST("contacts")
        Call<JsonObject> uploadContact(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    }
}
