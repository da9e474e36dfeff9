package util;

public final class IntStringConcat {
    /** Computes {@code p1 + p2} with a builder of the given capacity. */
    public static String build(int capacity, String p1, int p2) {
        // Capacity only presizes the builder; longer text still fits because the builder grows.
        return new StringBuilder(capacity).append(p1).append(p2).toString();
    }
}
