// Stand-in for ExoPlayer internals (obfuscated ParsableByteArray): data, position and the reads used.
package b5;

public final class w_2 {
    public byte[] a;
    public int b;

    public void F(int position) {
        b = position;
    }

    public int a() {
        return a.length - b;
    }

    public int u() {
        return a[b++] & 0xFF;
    }

    public int f() {
        return (u() << 24) | (u() << 16) | (u() << 8) | u();
    }
}
