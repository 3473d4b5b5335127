/*
 * Checks the SetsKt helpers. Empty results share one emptySet instance, optimizeReadOnlySet picks
 * a form by size, and setOf keeps first-seen order while dropping repeats.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SetsTest {
    @Test
    public void emptySet() {
        assertTrue(SetsKt.emptySet().isEmpty());
        assertSame(SetsKt.emptySet(), SetsKt.setOf());
        // A single null argument gives the shared empty set, not a set holding null.
        assertSame(SetsKt.emptySet(), SetsKt.setOfNotNull(null));
    }

    @Test
    public void optimizeReadOnlySet() {
        assertSame(SetsKt.emptySet(), SetsKt.optimizeReadOnlySet(new HashSet<>()));
        Set<String> one = SetsKt.optimizeReadOnlySet(new HashSet<>(Collections.singleton("a")));
        assertEquals(Collections.singleton("a"), one);
        // A one-element input comes back as an equal set that rejects add.
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));
        Set<String> many = new HashSet<>(Arrays.asList("a", "b"));
        // Two or more elements return the very set passed in, not a copy.
        assertSame(many, SetsKt.optimizeReadOnlySet(many));
        assertThrows(NullPointerException.class, () -> SetsKt.optimizeReadOnlySet(null));
    }

    @Test
    public void setOfKeepsOrderAndDropsRepeats() {
        // "b", "a", "b" gives b then a: the repeat is dropped and the first position is kept.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(SetsKt.setOf("b", "a", "b").toArray()));
        assertThrows(NullPointerException.class, () -> SetsKt.setOf((Object[]) null));
    }

    @Test
    public void setOfNotNull() {
        assertEquals(Collections.singleton(5), SetsKt.setOfNotNull(5));
    }
}
