package webrtc;

import java.util.List;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Signalling for one room: the camera joins by URL, while a viewer joins with room parameters.
 */
public interface AppRTCClient {

    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;

        public RoomConnectionParameters(String roomUrl, String roomId) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
        }
    }

    void connectCameraToRoom(String roomUrl);

    void connectViewerToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(SessionDescription sdp);

    void sendAnswerSdp(SessionDescription sdp);

    void sendInfoCameraSettings(JSONObject settings);

    void sendLocalIceCandidate(IceCandidate candidate);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

    void disconnectFromRoom();

    /**
     * These come from joining the room. initiator decides whether this side sends the offer or the
     * answer.
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;
        /**
         * offerSdp and iceCandidates may be null. When offerSdp is set, the receiver applies it
         * and answers at once.
         */
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                                   String wssUrl, String wssPostUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    interface SignalingEvents {
        void onConnectedToRoom(SignalingParameters params);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

        void onChannelClose();

        void onChannelError(String description);

        /**
         * Fired when the camera does not answer the viewer in time.
         */
        void onTimeoutConnectToCamera();

        /**
         * These default to no-ops, so only listeners that need a token or camera settings override
         * them.
         */
        default void sendToken(String token) {}

        default void updateSettingsCamera(JSONObject data) {}
    }
}
