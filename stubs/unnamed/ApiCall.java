package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the HTTP client library's call: one request, sent by OkHttp when b0 enqueues it.
 * jf4 is the same type under the name that ProductsApi and ShopRepository use.
 */
public class ApiCall<T> {
    private final OkHttpClient client;
    private final Supplier<Request> request;
    // The type of a successful body: JsonObject, JsonElement, JsonArray or ResponseBody
    private final Type type;
    private final Gson gson;

    ApiCall(OkHttpClient client, Supplier<Request> request, Type type, Gson gson) {
        this.client = client;
        this.request = request;
        this.type = type;
        this.gson = gson;
    }

    /**
     * Enqueues the request and delivers the reply, or the failure, on the main looper.
     */
    public void b0(ApiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Call call;
        try {
            call = client.newCall(request.get());
        } catch (RuntimeException e) {
            // A request that cannot be built fails the call, as the library does
            main.post(() -> callback.a(this, e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                main.post(() -> callback.a(ApiCall.this, e));
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response raw) {
                try (raw) {
                    String text = raw.body().string();
                    zf4<T> response = raw.isSuccessful()
                            ? new zf4<>(raw, read(text), null)
                            : new zf4<>(raw, null, new nb4(text));
                    main.post(() -> callback.b(ApiCall.this, response));
                } catch (IOException | RuntimeException e) {
                    // An unreadable body fails the call, as the library does
                    main.post(() -> callback.a(ApiCall.this, e));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T read(String text) {
        return type == ResponseBody.class ? (T) new nb4(text) : gson.fromJson(text, type);
    }
}
