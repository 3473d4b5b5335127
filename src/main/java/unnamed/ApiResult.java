/*
 * Immutable pair of a request's value and its user message, with getData as an alias for getValue.
 */
package unnamed;

/**
 * The outcome of a request: its value and a message for the user, either of which may be null.
 */
public class ApiResult<T> {
    private final T value;
    private final String message;

    /**
     * Nothing is checked, so both may be null, as when a request fails with no message.
     */
    public ApiResult(T value, String message) {
        this.value = value;
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    /** The same as {@link #getValue}. */
    public T getData() {
        return getValue();
    }

    public String getMessage() {
        return message;
    }
}
