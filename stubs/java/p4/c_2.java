// Stand-in for ExoPlayer internals (obfuscated type with no member used).
package p4;

public class c_2 {
}
