package util;

public final class TwoPartConcat {
    /** Computes the concatenation for {@code p1 + p2}. */
    public static String concat(String p1, String p2) {
        // Null parts are written as "null", so (null, "x") gives "nullx".
        return p1 + p2;
    }
}
