// Stand-in for ExoPlayer internals (obfuscated Log): error log.
package b5;

public final class q_2 {
    public static void c(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
