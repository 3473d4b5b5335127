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
        assertTrue(jv3.b().isEmpty());
        assertSame(jv3.b(), jv3.d());
        assertSame(jv3.b(), jv3.e(null));
    }

    @Test
    public void optimizeReadOnlySet() {
        assertSame(jv3.b(), jv3.c(new HashSet<>()));
        Set<String> one = jv3.c(new HashSet<>(Collections.singleton("a")));
        assertEquals(Collections.singleton("a"), one);
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));
        Set<String> many = new HashSet<>(Arrays.asList("a", "b"));
        assertSame(many, jv3.c(many));
        assertThrows(NullPointerException.class, () -> jv3.c(null));
    }

    @Test
    public void setOfKeepsOrderAndDropsRepeats() {
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(jv3.d("b", "a", "b").toArray()));
        assertThrows(NullPointerException.class, () -> jv3.d((Object[]) null));
    }

    @Test
    public void setOfNotNull() {
        assertEquals(Collections.singleton(5), jv3.e(5));
    }
}
