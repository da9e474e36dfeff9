// Stand-in for ExoPlayer internals: Util.SDK_INT.
package com.google.android.exoplayer2.util;

public final class Util {
    public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
}
