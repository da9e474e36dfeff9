// Stand-in for Google WebRTC's org.webrtc.PeerConnection: peers of one process link through their SDP text.
package org.webrtc;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public static class IceServer {
        /**
         * The url, username and password are ignored; no ICE server is ever contacted here.
         */
        public static Builder builder(String url) { return new Builder(); }

        public static class Builder {
            public Builder setUsername(String username) { return this; }
            public Builder setPassword(String password) { return this; }
            public IceServer createIceServer() { return new IceServer(); }
        }
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {}
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onIceConnectionChange(IceConnectionState newState);
        void onConnectionChange(PeerConnectionState newState);
        void onDataChannel(DataChannel dataChannel);
        void onAddTrack(RtpReceiver receiver);
    }

    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, PeerConnection> PEERS = new ConcurrentHashMap<>();
    private static final Pattern ORIGIN = Pattern.compile("o=- (\\S+) ");

    private final String pcId = UUID.randomUUID().toString().replace("-", "");
    private final Observer observer;
    private final List<MediaStreamTrack> localTracks = new CopyOnWriteArrayList<>();
    private final List<VideoTrack> remoteVideo = new CopyOnWriteArrayList<>();
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private SessionDescription localDescription, remoteDescription;
    private volatile PeerConnection remote;
    private boolean remoteCandidate, linked;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
        PEERS.put(pcId, this);
    }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) { localTracks.add(track); }

    /**
     * The Init settings are ignored; the channel stays CONNECTING until both peers connect.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel dc = new DataChannel(label);
        channels.add(dc);
        return dc;
    }

    private String sdp() {
        StringBuilder s = new StringBuilder("v=0\r\no=- " + pcId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStreamTrack t : localTracks) {
            s.append("m=").append(t.kind()).append(" 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:stream ").append(t.id()).append("\r\n");
        }
        return s.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n").toString();
    }

    public void createOffer(SdpObserver sdpObserver) {
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        SIGNALING.execute(() -> {
            if (remoteDescription == null) sdpObserver.onCreateFailure("no remote offer");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            if (iceState == IceConnectionState.NEW) {
                iceState = IceConnectionState.CHECKING;
                observer.onIceConnectionChange(iceState);
            }
            // One loopback host candidate is sent, built from this peer's id, instead of gathering
            // real addresses.
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:" + pcId + " 1 udp 2122260223 127.0.0.1 9 typ host"));
            checkConnected();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            Matcher m = ORIGIN.matcher(sdp.description);
            // Only an SDP whose origin id names a live peer of this process is accepted; WebRTC
            // takes any valid remote offer or answer.
            PeerConnection other = m.find() ? PEERS.get(m.group(1)) : null;
            if (other == null || other == this) {
                sdpObserver.onSetFailure("unknown remote description");
                return;
            }
            boolean first = remote == null;
            remote = other;
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            if (first) for (MediaStreamTrack t : other.localTracks) {
                MediaStreamTrack proxy;
                if (t instanceof VideoTrack) {
                    proxy = new VideoTrack(t.id());
                    remoteVideo.add((VideoTrack) proxy);
                } else {
                    proxy = new AudioTrack(t.id());
                }
                observer.onAddTrack(new RtpReceiver(proxy));
            }
            checkConnected();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        PeerConnection other = remote;
        if (other == null || !candidate.sdp.contains(other.pcId)) return false;
        SIGNALING.execute(() -> {
            remoteCandidate = true;
            checkConnected();
        });
        return true;
    }

    /**
     * Removes nothing; only reports whether a remote description was set.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) { return remote != null; }

    private void checkConnected() {
        if (iceState != IceConnectionState.CHECKING || localDescription == null || remoteDescription == null || !remoteCandidate) return;
        setIce(IceConnectionState.CONNECTED);
        if (remote.iceState == IceConnectionState.CONNECTED) {
            link(this, remote);
            link(remote, this);
        }
    }

    private static void link(PeerConnection from, PeerConnection to) {
        if (from.linked) return;
        from.linked = true;
        for (MediaStreamTrack t : from.localTracks) {
            if (!(t instanceof VideoTrack)) continue;
            for (VideoTrack proxy : to.remoteVideo) if (proxy.id().equals(t.id())) ((VideoTrack) t).remotes.add(proxy);
        }
        for (DataChannel dc : from.channels) {
            if (dc.partner != null) continue;
            DataChannel partner = new DataChannel(dc.label);
            partner.partner = dc;
            dc.partner = partner;
            to.channels.add(partner);
            to.observer.onDataChannel(partner);
            dc.setState(DataChannel.State.OPEN);
            partner.setState(DataChannel.State.OPEN);
        }
    }

    private void setIce(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
        switch (state) {
            case CONNECTED: observer.onConnectionChange(PeerConnectionState.CONNECTED); break;
            case DISCONNECTED: observer.onConnectionChange(PeerConnectionState.DISCONNECTED); break;
            case CLOSED: observer.onConnectionChange(PeerConnectionState.CLOSED); break;
            default: break;
        }
    }

    public void close() {
        SIGNALING.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) return;
            PEERS.remove(pcId);
            PeerConnection other = remote;
            if (other != null) for (MediaStreamTrack t : localTracks) if (t instanceof VideoTrack) ((VideoTrack) t).remotes.removeAll(other.remoteVideo);
            for (DataChannel dc : channels) dc.close();
            setIce(IceConnectionState.CLOSED);
            if (other != null && other.iceState != IceConnectionState.CLOSED && other.remote == this) {
                for (MediaStreamTrack t : other.localTracks) if (t instanceof VideoTrack) ((VideoTrack) t).remotes.removeAll(remoteVideo);
                if (other.iceState == IceConnectionState.CONNECTED || other.iceState == IceConnectionState.CHECKING) other.setIce(IceConnectionState.DISCONNECTED);
            }
        });
    }

    public void dispose() { close(); }
}
