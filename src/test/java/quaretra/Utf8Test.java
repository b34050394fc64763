/*
 * Checks Utf8.size, which counts the UTF-8 bytes of a whole string or of a char range with an
 * exclusive end, against known byte widths, the JDK encoder and bad arguments.
 */
package quaretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Utf8Test {
    @Test
    public void countsTheBytesOfEachChar() {
        assertEquals(0, Utf8.size(""));
        // One char of each width: a takes 1 byte, é 2, 中 3, and the emoji, a surrogate pair, 4.
        assertEquals(1 + 2 + 3 + 4, Utf8.size("aé中😀"));
        String text = "勇士 Lv.99 🐉";
        assertEquals(text.getBytes(StandardCharsets.UTF_8).length, Utf8.size(text));
    }

    @Test
    public void countsARangeAndLoneSurrogatesAsOneByte() {
        // Indexes 1 to 4 cover 中 (3 bytes) and both chars of the emoji (4 bytes), leaving out a
        // and b.
        assertEquals(3 + 4, Utf8.size("a中😀b", 1, 4));
        // A range that ends inside a pair, a lone low surrogate and a reversed pair.
        assertEquals(1, Utf8.size("😀", 0, 1));
        assertEquals(1, Utf8.size("\uDC00"));
        assertEquals(2, Utf8.size("\uDC00\uD800"));
    }

    @Test
    public void rejectsBadArguments() {
        // Null text, a negative start, a start after the end, and an end past the length of 3 must
        // each throw.
        assertThrows(IllegalArgumentException.class, () -> Utf8.size(null, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> Utf8.size("abc", -1, 2));
        assertThrows(IllegalArgumentException.class, () -> Utf8.size("abc", 2, 1));
        assertThrows(IllegalArgumentException.class, () -> Utf8.size("abc", 0, 4));
    }
}
