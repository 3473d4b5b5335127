package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Kotlin's empty set under the name the files use, handing on to java.util.
 */
public final class zu3 {
    @SuppressWarnings("rawtypes")
    public static final Set INSTANCE = Collections.emptySet();

    private zu3() {
    }
}
