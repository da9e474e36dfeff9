// Stand-in for ExoPlayer internals (obfuscated DrmSessionManager).
package m3;

public interface j_2 {
}
