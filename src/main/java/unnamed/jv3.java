package unnamed;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class jv3 extends iv3 {
    /**
     * Returns an empty read-only set.
     */
    @NotNull
    public static final <T> Set<T> b() {
        return zu3.INSTANCE;
    }

    /**
     * Returns an empty set for no elements, a single-element set for one element, else the set itself.
     */
    @NotNull
    public static final <T> Set<T> c(@NotNull Set<? extends T> $this$optimizeReadOnlySet) {
        dy3.e($this$optimizeReadOnlySet, "$this$optimizeReadOnlySet");
        switch ($this$optimizeReadOnlySet.size()) {
            case 0:
                // An empty input gives the shared zu3.INSTANCE from b() instead of the input.
                return b();
            case 1:
                return iv3.a($this$optimizeReadOnlySet.iterator().next());
            default:
                // For two or more elements the same instance is returned, not a copy, so later
                // changes to it stay visible.
                return (Set<T>) $this$optimizeReadOnlySet;
        }
    }

    /** Returns a new read-only set of given elements. */
    @NotNull
    public static final <T> Set<T> d(@NotNull T... elements) {
        dy3.e(elements, "elements");
        // Zero elements give b() rather than a new set.
        return elements.length > 0 ? ju3.v(elements) : b();
    }

    /**
     * Returns a set containing the specified element if it is not null, or an empty set if the element is null.
     *
     */
    @NotNull
    public static final <T> Set<T> e(@Nullable T element) {
        return element != null ? iv3.a(element) : b();
    }


}
