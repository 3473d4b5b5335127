/*
 * Static helpers that build read-only sets. Every empty result is the one shared EmptySet instance
 * and single elements go through the Kotlin library's setOf. Larger inputs are either converted
 * from an array or, in optimizeReadOnlySet, returned as they are.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetsKt {
    /**
     * Returns an empty read-only set.
     */
    @NotNull
    public static final <T> Set<T> emptySet() {
        return EmptySet.INSTANCE;
    }

    /**
     * Returns an empty set for no elements, a single-element set for one element, else the set itself.
     */
    @NotNull
    public static final <T> Set<T> optimizeReadOnlySet(@NotNull Set<? extends T> $this$optimizeReadOnlySet) {
        // Throws at once when the set is null, before its size is read.
        Intrinsics.checkNotNullParameter($this$optimizeReadOnlySet, "$this$optimizeReadOnlySet");
        switch ($this$optimizeReadOnlySet.size()) {
            case 0:
                // An empty input gives the shared EmptySet.INSTANCE from emptySet() instead of the input.
                return emptySet();
            case 1:
                // For example, a one-element set {7} gives a new single-element set holding 7, no
                // longer tied to the input.
                return kotlin.collections.SetsKt.setOf($this$optimizeReadOnlySet.iterator().next());
            default:
                // For two or more elements the same instance is returned, not a copy, so later
                // changes to it stay visible.
                return (Set<T>) $this$optimizeReadOnlySet;
        }
    }

    /** Returns a new read-only set of given elements. */
    @NotNull
    public static final <T> Set<T> setOf(@NotNull T... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Zero elements give emptySet() rather than a new set.
        return elements.length > 0 ? ArraysKt.toSet(elements) : emptySet();
    }

    /**
     * Returns a set containing the specified element if it is not null, or an empty set if the element is null.
     *
     */
    @NotNull
    public static final <T> Set<T> setOfNotNull(@Nullable T element) {
        // The argument is not checked for null, since null is the empty case.
        return element != null ? kotlin.collections.SetsKt.setOf(element) : emptySet();
    }


}
