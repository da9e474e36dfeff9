// Stand-in for ExoPlayer internals: MediaItem.
package com.google.android.exoplayer2;

public class MediaItem {
}
