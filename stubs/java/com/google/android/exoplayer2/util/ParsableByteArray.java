// Stand-in for ExoPlayer internals: ParsableByteArray (data, position and the reads used).
package com.google.android.exoplayer2.util;

public final class ParsableByteArray {
    public byte[] data;
    public int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readInt() {
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }
}
