package unnamed;

import okhttp3.Response;

/**
 * Stand-in for the HTTP client library's reply, under the name that ProductsApi and ShopRepository
 * use.
 */
public class zf4<T> extends ApiResponse<T> {
    zf4(Response raw, T body, nb4 errorBody) {
        super(raw, body, errorBody);
    }
}
