// Stand-in for ExoPlayer internals: FlagSet.
package com.google.android.exoplayer2.util;

public final class FlagSet {
}
