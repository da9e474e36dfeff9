package util;

public final class FourIntSum {
    /** Computes the sum for {@code p1 + p2 + p3 + p4}. */
    public static int sum(int p1, int p2, int p3, int p4) {
        // Overflow wraps silently: Integer.MAX_VALUE plus 1, 0 and 0 gives Integer.MIN_VALUE.
        return p1 + p2 + p3 + p4;
    }
}
