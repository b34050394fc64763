package quaretra;

public final class Utf8 {
    /** Returns the number of bytes used to encode {@code string} in UTF-8. */
    public static long size(String string) {
        return size(string, 0, string.length());
    }

    /** Returns the number of bytes used to encode {@code string} in UTF-8. */
    public static long size(String string, int beginIndex, int endIndex) {
        if (string == null) throw new IllegalArgumentException("string == null");

        if (beginIndex < 0) throw new IllegalArgumentException("beginIndex < 0: " + beginIndex);
        if (endIndex < beginIndex) {
            throw new IllegalArgumentException("endIndex < beginIndex: " + endIndex + " < " + beginIndex);
        }
        if (endIndex > string.length()) {
            throw new IllegalArgumentException("endIndex > string.length: " + endIndex + " > " + string.length());
        }

        // A long, because up to 3 bytes per char can pass the int range for very long strings.
        long result = 0;
        for (int i = beginIndex; i < endIndex; ) {
            char c = string.charAt(i);
            if (c < 0x80) {
                result += 1;
                i += 1;
            } else if (c < 0x800) {
                result += 2;
                i += 1;
            } else if (c < 0xd800 || c > 0xdfff) {
                result += 3;
                i += 1;
            } else {
                // Surrogate range: a high surrogate followed by a low surrogate takes 4 bytes.
                int low = i + 1 < endIndex ? string.charAt(i + 1) : 0;
                // A lone surrogate of either kind counts as a single byte.
                if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                    result += 1;
                    i += 1; // Malformed surrogate pair.
                } else {
                    // Valid surrogate pair.
                    result += 4;
                    i += 2;
                }
            }
        }

        return result;
    }

    private Utf8() {
    }
}
