/*
 * Immutable outcome of a sign-up, read through its public final fields.
 */
package unnamed;

/**
 * The outcome of a sign-up: whether it succeeded, the message for the user and whether the
 * account must be verified first.
 */
public class ContactResult {
    public final boolean success;
    public final String message;
    public final boolean needsVerification;

    /**
     * The two-argument form means that no verification step is needed.
     */
    public ContactResult(boolean success, String message) {
        this(success, message, false);
    }

    public ContactResult(boolean success, String message, boolean needsVerification) {
        this.success = success;
        this.message = message;
        this.needsVerification = needsVerification;
    }
}
