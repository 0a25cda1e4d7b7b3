/*
 * Static helpers that build strings by plain concatenation; ints are written in decimal with no
 * padding.
 */
package text;

/**
 * String joins used across the app.
 */
public final class DelimitedText {

    private DelimitedText() {
    }

    /** before + n + after, e.g. join(3, "Widget_", "TextScaleFactor") = "Widget_3TextScaleFactor". */
    public static String join(int n, String before, String after) {
        return before + n + after;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    /**
     * Appends to sb, so sb keeps its earlier text and grows with each call. The join and concat
     * overloads that take a StringBuilder behave the same.
     */
    public static String join(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String concat(int n, String text) {
        // The number goes after the text, e.g. concat(3, "Widget_") gives "Widget_3".
        return text + n;
    }

    public static String concat(String text, Object value) {
        // A null value is written as null.
        return text + value;
    }

    public static String withCount(int n, String label) {
        return label + n;
    }

    /**
     * Parts are joined with no separator.
     */
    public static String combine(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a String so the caller can keep appending, e.g. build("a",
     * 1, "b", 2, "c") holds "a1b2c".
     */
    public static StringBuilder build(String a, int x, String b, int y, String c) {
        return new StringBuilder(a).append(x).append(b).append(y).append(c);
    }
}
