// Stand-in for ExoPlayer internals (obfuscated MediaItem).
package app.callbacks;

public class x0_2 {
}
