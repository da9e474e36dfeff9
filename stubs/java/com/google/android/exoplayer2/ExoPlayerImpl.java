// Stand-in for ExoPlayer internals: ExoPlayerImpl (available commands, media metadata).
package com.google.android.exoplayer2;

public class ExoPlayerImpl {
    public Object availableCommands;
    public MediaMetadata mediaMetadata;
}
