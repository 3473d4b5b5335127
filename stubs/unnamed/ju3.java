package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Kotlin's array helpers under the name the files use, handing on to java.util.
 */
public final class ju3 {
    private ju3() {
    }

    /**
     * The set of the array's elements, in their order.
     */
    public static <T> Set<T> v(T[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
