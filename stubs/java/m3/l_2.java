// Stand-in for ExoPlayer internals (obfuscated DrmSessionManagerProvider).
package m3;

public interface l_2 {
    j_2 b(app.callbacks.x0_2 item);
}
