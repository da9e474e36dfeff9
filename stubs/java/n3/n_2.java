// Stand-in for ExoPlayer internals (obfuscated type with no member used).
package n3;

public class n_2 {
}
