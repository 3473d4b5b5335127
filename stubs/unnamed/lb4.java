package unnamed;

/**
 * Stand-in for the HTTP client library's request body, under the name that ProductsApi and
 * ShopRepository use.
 */
public class lb4 extends RequestBody {
    lb4(okhttp3.RequestBody body) {
        super(body);
    }
}
