// Stand-in for ExoPlayer internals (obfuscated Player, Player.Listener, Player.Events).
package app.callbacks;

public interface l1_2 {
    interface c_2 {
        void onMediaMetadataChanged(z0_2 metadata);

        void onEvents(l1_2 player, d_2 events);

        void onAvailableCommandsChanged(Object commands);
    }

    final class d_2 {
        public d_2(b5.l_2 flags) {
        }
    }
}
