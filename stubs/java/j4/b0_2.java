// Stand-in for ExoPlayer internals (obfuscated listener interface with no member used).
package j4;

public final class b0_2 {
    public interface a_2 {
    }
}
