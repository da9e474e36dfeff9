// Stand-in for ExoPlayer internals (obfuscated analytics listener and its event).
package j3;

public interface w_2 {
    void e0();

    final class a_2 {
    }
}
