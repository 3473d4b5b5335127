package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Stand-in for the HTTP client library's call, under the name that ProductsApi and ShopRepository
 * use; every service call is one, so it serves both ApiCallbacks and lf4s.
 */
public class jf4<T> extends ApiCall<T> {
    jf4(Call call, Type type, Gson gson) {
        super(call, type, gson);
    }
}
