package unnamed;

import okhttp3.Response;

/**
 * Stand-in for the HTTP client library's reply: a() the body of a successful reply, b() the
 * status code, d() the error body of an unsuccessful one, e() the headers, f() whether it
 * succeeded.
 */
public class ApiResponse<T> {
    private final Response raw;
    private final T body;
    private final nb4 errorBody;

    ApiResponse(Response raw, T body, nb4 errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public T a() {
        return body;
    }

    public int b() {
        return raw.code();
    }

    public nb4 d() {
        return errorBody;
    }

    public Headers e() {
        return new Headers(raw.headers());
    }

    public boolean f() {
        return raw.isSuccessful();
    }
}
