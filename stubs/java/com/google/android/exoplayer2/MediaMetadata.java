// Stand-in for ExoPlayer internals: MediaMetadata.
package com.google.android.exoplayer2;

public class MediaMetadata {
}
