// Stand-in for ExoPlayer internals (obfuscated ExoPlayerImpl: available commands, media metadata).
package app.callbacks;

public class m0_2 {
    public Object B;
    public z0_2 C;
}
