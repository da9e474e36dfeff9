package util;

public final class FivePartConcat {
    /** Computes the concatenation for {@code p1 + p2 + p3 + p4 + p5}. */
    public static String concat(String p1, int p2, String p3, int p4, String p5) {
        // Example: ("w", 2, "h", 3, "") gives "w2h3", with ints printed in decimal.
        return p1 + p2 + p3 + p4 + p5;
    }
}
