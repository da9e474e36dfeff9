// Stand-in for ExoPlayer internals (obfuscated Util): SDK_INT.
package b5;

public final class f0_2 {
    public static final int a = android.os.Build.VERSION.SDK_INT;
}
