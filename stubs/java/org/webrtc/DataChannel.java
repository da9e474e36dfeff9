// Stand-in for Google WebRTC's org.webrtc.DataChannel: messages go to the paired channel of the linked peer.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    final String label;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;
    volatile DataChannel partner;

    DataChannel(String label) {
        this.label = label;
    }

    public State state() { return state; }
    public void registerObserver(Observer observer) { this.observer = observer; }

    void setState(State s) {
        if (state == s || state == State.CLOSED) return;
        state = s;
        PeerConnection.SIGNALING.execute(() -> {
            Observer o = observer;
            if (o != null) o.onStateChange();
        });
    }

    public boolean send(Buffer buffer) {
        DataChannel p = partner;
        if (state != State.OPEN || p == null) return false;
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        PeerConnection.SIGNALING.execute(() -> {
            Observer o = p.observer;
            if (o != null && p.state == State.OPEN) o.onMessage(new Buffer(copy, buffer.binary));
        });
        return true;
    }

    public void close() {
        // Jumps to CLOSED without CLOSING and closes the partner at once; WebRTC passes through
        // CLOSING.
        setState(State.CLOSED);
        DataChannel p = partner;
        if (p != null) p.setState(State.CLOSED);
    }

    public void dispose() {
        close();
        observer = null;
    }
}
