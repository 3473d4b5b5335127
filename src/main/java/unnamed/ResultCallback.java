/*
 * A single-method callback that request code calls with its result, which may be null.
 */
package unnamed;

/**
 * Receives the result of a request on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
