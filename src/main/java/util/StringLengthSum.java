package util;

public final class StringLengthSum {
    /** Computes the sum for {@code String.valueOf(p1).length() + p2}. */
    public static int lengthPlus(String p1, int p2) {
        // A null p1 counts as "null", which is four chars, so (null, 2) gives 6.
        return String.valueOf(p1).length() + p2;
    }
}
