package util;

public final class StringIntStringConcat {
    /** Computes the concatenation for {@code p1 + p2 + p3}. */
    public static String concat(String p1, int p2, String p3) {
        // Example: ("a", -1, "b") gives "a-1b"; negatives keep their sign.
        return p1 + p2 + p3;
    }
}
