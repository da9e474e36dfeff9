package util;

public final class BuilderAppender {
    /** Computes the concatenation for {@code StringBuilder.append(p1).append(p2).append(p3)}. */
    public static String appendAll(StringBuilder builder, String p1, String p2, String p3) {
        // The passed builder keeps the appended text, and null parts append "null".
        return builder.append(p1).append(p2).append(p3).toString();
    }
}
