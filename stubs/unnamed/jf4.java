package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the HTTP client library's call, under the name that ProductsApi and ShopRepository
 * use; every service call is one, so it serves both ApiCallbacks and lf4s.
 */
public class jf4<T> extends ApiCall<T> {
    jf4(OkHttpClient client, Supplier<Request> request, Type type, Gson gson) {
        super(client, request, type, gson);
    }
}
