package unnamed;

import java.util.Objects;

/**
 * Stand-in for Kotlin's parameter checks under the name the files use.
 */
public final class dy3 {
    private dy3() {
    }

    /**
     * Throws a NullPointerException naming the parameter when its value is null.
     */
    public static void e(Object value, String name) {
        Objects.requireNonNull(value, "Parameter specified as non-null is null: parameter " + name);
    }
}
