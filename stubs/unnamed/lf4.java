package unnamed;

/**
 * Stand-in for the HTTP client library's callback, under the name that ProductsApi and
 * ShopRepository use: the call and the reply that it gets are jf4 and zf4.
 */
public interface lf4<T> extends ApiCallback<T> {
    void a(jf4<T> call, Throwable t);

    void b(jf4<T> call, zf4<T> response);

    @Override
    default void a(ApiCall<T> call, Throwable t) {
        a((jf4<T>) call, t);
    }

    @Override
    default void b(ApiCall<T> call, ApiResponse<T> response) {
        b((jf4<T>) call, (zf4<T>) response);
    }
}
