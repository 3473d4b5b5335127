package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Kotlin's set helpers under the name the files use, handing on to java.util.
 */
public class iv3 {
    /**
     * The read-only set of one element.
     */
    public static <T> Set<T> a(T element) {
        return Collections.singleton(element);
    }
}
