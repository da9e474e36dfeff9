// Stand-in for ExoPlayer internals (obfuscated FlagSet).
package b5;

public final class l_2 {
}
