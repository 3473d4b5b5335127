package unnamed;

/**
 * Stand-in for the HTTP client library's callback: a is the failure, b the reply.
 */
public interface ApiCallback<T> {
    void a(ApiCall<T> call, Throwable t);

    void b(ApiCall<T> call, ApiResponse<T> response);
}
