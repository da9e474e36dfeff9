// Stand-in for ExoPlayer internals: Player, Player.Listener, Player.Events.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.util.FlagSet;

public interface Player {
    interface Listener {
        void onMediaMetadataChanged(MediaMetadata metadata);

        void onEvents(Player player, Events events);

        void onAvailableCommandsChanged(Object commands);
    }

    final class Events {
        public Events(FlagSet flags) {
        }
    }
}
