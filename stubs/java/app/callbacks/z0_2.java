// Stand-in for ExoPlayer internals (obfuscated MediaMetadata).
package app.callbacks;

public class z0_2 {
}
