package util;

public final class StringIntConcat {
    /** Computes the concatenation for {@code p1 + p2}. */
    public static String concat(String p1, int p2) {
        // Example: ("id", 7) gives "id7", and a null p1 gives "null7".
        return p1 + p2;
    }
}
