package util;

public final class StringBuilderFactory {
    /** Creates a builder with the given capacity holding {@code p1 + p2 + p3 + p4}. */
    public static StringBuilder newBuilder(int capacity, String p1, String p2, String p3, String p4) {
        // Returns the builder itself, so callers can keep appending to it.
        return new StringBuilder(capacity).append(p1).append(p2).append(p3).append(p4);
    }
}
