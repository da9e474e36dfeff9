// Stand-in for ExoPlayer internals (obfuscated listener interface with no member used).
package l3;

public final class h_2 {
    public interface a_2 {
    }
}
