package unnamed;

import java.io.File;

/**
 * Stand-in for the HTTP client library's request body, handing on to OkHttp's.
 */
public class RequestBody {
    final okhttp3.RequestBody body;

    RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static lb4 d(MediaType type, String content) {
        return new lb4(okhttp3.RequestBody.create(content, type.type));
    }

    public static lb4 f(MediaType type, byte[] content) {
        return new lb4(okhttp3.RequestBody.create(content, type.type));
    }

    public static lb4 c(MediaType type, File file) {
        return new lb4(okhttp3.RequestBody.create(file, type.type));
    }
}
