package unnamed;

/**
 * Stand-in for the HTTP client library's multipart body, under the name that ProductsApi and
 * ShopRepository use: gb4.b is its part.
 */
public class gb4 {
    public static class b extends MultipartBody.Part {
        b(okhttp3.MultipartBody.Part part) {
            super(part);
        }
    }
}
