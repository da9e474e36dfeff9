package webrtc

import android.content.Context
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import logging.Logger
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

// Peer connections of one side: the camera holds one per viewer (indexUser), the viewer one (index 0).
class PeerConnectionClient(
    private val appContext: Context,
    private val eglBase: EglBase?,
    private val peerConnectionParameters: PeerConnectionParameters?,
    private val events: PeerConnectionEvents,
    private val samplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback?
) {

    class DataChannelParameters(
        val ordered: Boolean,
        val maxRetransmitTimeMs: Int,
        val maxRetransmits: Int,
        val protocol: String,
        val negotiated: Boolean,
        val id: Int
    )

    class PeerConnectionParameters(
        val loopback: Boolean,
        val tracing: Boolean,
        val useCamera2: Boolean,
        val videoWidth: Int,
        val videoHeight: Int,
        val videoFps: Int,
        val videoMaxBitrate: Int,
        val videoCodec: String,
        val videoCodecHwAcceleration: Boolean,
        val videoFlexfecEnabled: Boolean,
        val audioStartBitrate: Int,
        val audioCodec: String,
        val noAudioProcessing: Boolean,
        val aecDump: Boolean,
        val saveInputAudioToFile: Boolean,
        val useOpenSLES: Boolean,
        val disableBuiltInAEC: Boolean,
        val disableBuiltInAGC: Boolean,
        val disableBuiltInNS: Boolean,
        val disableWebRtcAGCAndHPF: Boolean,
        val enableRtcEventLog: Boolean,
        val dataChannelParameters: DataChannelParameters?
    )

    interface PeerConnectionEvents {
        fun onLocalDescription(sdp: SessionDescription, indexUser: Int)
        fun onIceCandidate(candidate: IceCandidate, indexUser: Int)
        fun onIceCandidatesRemoved(candidates: Array<IceCandidate>)
        fun onIceConnected(indexUser: Int)
        fun onIceDisconnected(indexUser: Int)
        fun onConnected()
        fun onDisconnected()
        fun onPeerConnectionClosed()
        fun onPeerConnectionStatsReady(reports: Array<StatsReport>)
        fun onPeerConnectionError(description: String)
        fun onDataChannel(message: String)
        fun onBufferedAmountChange()
        fun onDataChannelStateChange()
    }

    /**
     * All state below is touched only on this one thread, so the maps need no locks. The thread is
     * a daemon, so it never keeps the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "PeerConnectionClient").apply { isDaemon = true } }
    private var factory: PeerConnectionFactory? = null
    private var audioDeviceModule: JavaAudioDeviceModule? = null
    private val peers = HashMap<Int, Peer>()
    /**
     * Holds candidates that arrive before a peer exists or before its remote description is set;
     * they are flushed once it is set.
     */
    private val pendingCandidates = HashMap<Int, MutableList<IceCandidate>>()
    private var videoCapturer: VideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    /**
     * The microphone starts muted until setMicroMute(false), while the speaker starts on.
     */
    private var microMute = true
    private var speakerMute = false

    /**
     * Most observer callbacks arrive on WebRTC threads and hop to the executor before touching
     * shared state.
     */
    private inner class Peer(val index: Int, val remoteSinks: List<VideoSink>) : PeerConnection.Observer, DataChannel.Observer {
        lateinit var pc: PeerConnection
        var dataChannel: DataChannel? = null
        /**
         * While this is false, candidates are queued in pendingCandidates instead of being added.
         */
        var remoteSet = false
        val remoteAudio = ArrayList<AudioTrack>()
        /**
         * Holds messages sent while the channel is still CONNECTING; they are flushed when it
         * turns OPEN.
         */
        val outbox = ArrayList<String>()

        override fun onIceCandidate(candidate: IceCandidate) = exec { events.onIceCandidate(candidate, index) }
        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) = exec { events.onIceCandidatesRemoved(candidates) }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) = exec {
            Logger.log("IceConnectionState $index: $newState")
            when (newState) {
                PeerConnection.IceConnectionState.CONNECTED -> events.onIceConnected(index)
                PeerConnection.IceConnectionState.DISCONNECTED -> events.onIceDisconnected(index)
                PeerConnection.IceConnectionState.FAILED -> events.onPeerConnectionError("ICE connection failed.")
                else -> {}
            }
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) = exec {
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> events.onConnected()
                PeerConnection.PeerConnectionState.DISCONNECTED -> events.onDisconnected()
                PeerConnection.PeerConnectionState.FAILED -> events.onPeerConnectionError("DTLS connection failed.")
                else -> {}
            }
        }

        /**
         * The first channel, own or remote, is kept for sending. Later channels still get this
         * observer, so their messages are delivered.
         */
        override fun onDataChannel(dataChannel: DataChannel) {
            if (this.dataChannel == null) this.dataChannel = dataChannel
            dataChannel.registerObserver(this)
        }

        override fun onAddTrack(receiver: RtpReceiver) = exec {
            when (val track = receiver.track()) {
                is VideoTrack -> remoteSinks.forEach { track.addSink(it) }
                is AudioTrack -> {
                    // A new remote audio track follows the global speakerMute at the moment it
                    // arrives.
                    track.setEnabled(!speakerMute)
                    remoteAudio.add(track)
                }
            }
        }

        override fun onBufferedAmountChange(previousAmount: Long) = events.onBufferedAmountChange()
        override fun onStateChange() {
            // The outbox is copied and cleared before sending, so nothing iterates the list while
            // it changes.
            exec { if (dataChannel?.state() == DataChannel.State.OPEN) ArrayList(outbox).also { outbox.clear() }.forEach { send(it) } }
            events.onDataChannelStateChange()
        }

        fun send(message: String) {
            val dc = dataChannel
            // Sends as text (binary = false). A missing or closing channel drops the message and
            // logs it.
            if (dc?.state() == DataChannel.State.OPEN) dc.send(DataChannel.Buffer(ByteBuffer.wrap(message.toByteArray(Charsets.UTF_8)), false))
            else if (dc != null && dc.state() == DataChannel.State.CONNECTING) outbox.add(message)
            else Logger.log("Data channel of $index closed: $message")
        }

        override fun onMessage(buffer: DataChannel.Buffer) {
            // Binary frames are ignored. Text is read from the remaining bytes and decoded as
            // UTF-8.
            if (buffer.binary) return
            val bytes = ByteArray(buffer.data.remaining())
            buffer.data.get(bytes)
            events.onDataChannel(String(bytes, Charsets.UTF_8))
        }

        /**
         * A created description is set locally first and reported only after that set succeeds.
         * onSet runs on the executor.
         */
        fun sdpObserver(onSet: () -> Unit): SdpObserver = object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) = pc.setLocalDescription(sdpObserver { events.onLocalDescription(sdp, index) }, sdp)
            override fun onSetSuccess() = exec(onSet)
            override fun onCreateFailure(error: String) = events.onPeerConnectionError("createSDP error: $error")
            override fun onSetFailure(error: String) = events.onPeerConnectionError("setSDP error: $error")
        }
    }

    /**
     * Tasks submitted after close() are dropped with a log. An exception in a task becomes a peer
     * connection error instead of killing the thread.
     */
    private fun exec(task: () -> Unit) {
        try {
            executor.execute {
                try {
                    task()
                } catch (e: Exception) {
                    events.onPeerConnectionError(e.toString())
                }
            }
        } catch (e: RejectedExecutionException) {
            Logger.log("PeerConnectionClient closed")
        }
    }

    fun createPeerConnectionFactory(options: PeerConnectionFactory.Options) = exec {
        // The audio module is built first because the factory is created with it.
        audioDeviceModule = JavaAudioDeviceModule.builder(appContext).setSamplesReadyCallback(samplesReadyCallback).createAudioDeviceModule()
        factory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(audioDeviceModule!!).createPeerConnectionFactory()
    }

    fun createLocalMedia(localRender: VideoSink?, videoCapturer: VideoCapturer?) = exec { createLocalMediaInternal(localRender, videoCapturer) }

    private fun createLocalMediaInternal(localRender: VideoSink?, capturer: VideoCapturer?) {
        val f = factory ?: return
        // Tracks are made once and shared by every peer; later calls only add the render sink.
        if (localAudioTrack == null) {
            audioSource = f.createAudioSource()
            localAudioTrack = f.createAudioTrack("ARDAMSa0", audioSource!!).apply { setEnabled(!microMute) }
        }
        if (capturer != null && localVideoTrack == null) {
            videoCapturer = capturer
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase?.eglBaseContext)
            videoSource = f.createVideoSource(false)
            localVideoTrack = f.createVideoTrack("ARDAMSv0", videoSource!!)
            capturer.initialize(surfaceTextureHelper, appContext, videoSource!!.capturerObserver)
            val p = peerConnectionParameters
            // A zero or negative setting falls back to its default, e.g. width 0 becomes 1280 (and
            // height 720, 30 fps).
            capturer.startCapture(p?.videoWidth?.takeIf { it > 0 } ?: 1280, p?.videoHeight?.takeIf { it > 0 } ?: 720, p?.videoFps?.takeIf { it > 0 } ?: 30)
        }
        if (localRender != null) localVideoTrack?.addSink(localRender)
    }

    fun createPeerConnection(
        localRender: VideoSink?,
        remoteSinks: List<VideoSink>,
        videoCapturer: VideoCapturer?,
        signalingParameters: AppRTCClient.SignalingParameters,
        indexUser: Int = 0
    ) = exec {
        // Local tracks must exist before the addTrack calls below, or this peer sends no media.
        createLocalMediaInternal(localRender, videoCapturer)
        val f = factory ?: return@exec events.onPeerConnectionError("PeerConnectionFactory is not created")
        // A new connection for an index replaces the old one and disposes it; queued candidates
        // for that index are kept.
        peers.remove(indexUser)?.pc?.dispose()
        val peer = Peer(indexUser, remoteSinks)
        peer.pc = f.createPeerConnection(PeerConnection.RTCConfiguration(signalingParameters.iceServers), peer)
        peerConnectionParameters?.dataChannelParameters?.let {
            val init = DataChannel.Init()
            init.ordered = it.ordered
            init.negotiated = it.negotiated
            init.maxRetransmits = it.maxRetransmits
            init.maxRetransmitTimeMs = it.maxRetransmitTimeMs
            init.id = it.id
            init.protocol = it.protocol
            // A channel created here is the one that send() uses.
            peer.dataChannel = peer.pc.createDataChannel("ApprtcDemo data", init).apply { registerObserver(peer) }
        }
        // Every peer gets the same local tracks under the same stream id.
        localVideoTrack?.let { peer.pc.addTrack(it, listOf("ARDAMS")) }
        localAudioTrack?.let { peer.pc.addTrack(it, listOf("ARDAMS")) }
        peers[indexUser] = peer
    }

    /**
     * A request for an unknown index is ignored without an error.
     */
    fun createOffer(indexUser: Int = 0) = exec { peers[indexUser]?.let { it.pc.createOffer(it.sdpObserver {}) } }

    fun createAnswer(indexUser: Int = 0) = exec { peers[indexUser]?.let { it.pc.createAnswer(it.sdpObserver {}) } }

    fun setRemoteDescription(sdp: SessionDescription, indexUser: Int = 0) = exec {
        val peer = peers[indexUser] ?: return@exec
        peer.pc.setRemoteDescription(peer.sdpObserver {
            peer.remoteSet = true
            // Queued candidates are applied only after the remote description is set, since they
            // cannot be added before it.
            pendingCandidates.remove(indexUser)?.forEach { peer.pc.addIceCandidate(it) }
        }, sdp)
    }

    fun addRemoteIceCandidate(candidate: IceCandidate, indexUser: Int) = exec {
        val peer = peers[indexUser]
        // A candidate for an index with no peer yet is queued too and waits for a remote
        // description.
        if (peer != null && peer.remoteSet) peer.pc.addIceCandidate(candidate)
        else pendingCandidates.getOrPut(indexUser) { ArrayList() }.add(candidate)
    }

    fun removeRemoteIceCandidates(candidates: Array<IceCandidate>, indexUser: Int = 0) = exec {
        // Drops matching candidates by SDP string, both queued ones and ones already applied.
        pendingCandidates[indexUser]?.removeAll { c -> candidates.any { it.sdp == c.sdp } }
        peers[indexUser]?.pc?.removeIceCandidates(candidates)
    }

    fun sendMessage(message: String, indexUser: Int) = exec { peers[indexUser]?.send(message) }

    fun setMicroMute(mute: Boolean) = exec {
        microMute = mute
        audioDeviceModule?.setMicrophoneMute(mute)
        localAudioTrack?.setEnabled(!mute)
    }

    // For every peer, or for one viewer's peer only (indexUser), whose audio the camera then plays alone
    fun setSpeakerMute(mute: Boolean, indexUser: Int? = null) = exec {
        // Only the global call changes speakerMute, which later remote tracks follow.
        if (indexUser == null) speakerMute = mute
        // Muting one viewer leaves the device speaker on, so other viewers stay audible. Any
        // unmute turns the speaker back on.
        if (indexUser == null || !mute) audioDeviceModule?.setSpeakerMute(mute)
        peers.values.filter { indexUser == null || it.index == indexUser }.forEach { p -> p.remoteAudio.forEach { it.setEnabled(!mute) } }
    }

    /**
     * Does nothing unless the capturer is a CameraVideoCapturer.
     */
    fun switchCamera() = exec { (videoCapturer as? CameraVideoCapturer)?.switchCamera(null) }

    fun changeCaptureFormat(width: Int, height: Int, framerate: Int) = exec { videoCapturer?.changeCaptureFormat(width, height, framerate) }

    fun closePeer(indexUser: Int) = exec {
        // Queued candidates are dropped too, so a new peer at this index starts empty.
        pendingCandidates.remove(indexUser)
        peers.remove(indexUser)?.let {
            it.dataChannel?.dispose()
            it.pc.dispose()
        }
    }

    /**
     * Teardown is queued behind pending tasks. shutdown() lets them finish but rejects any later
     * exec.
     */
    fun close() {
        exec {
            peers.values.forEach {
                it.dataChannel?.dispose()
                it.pc.dispose()
            }
            peers.clear()
            pendingCandidates.clear()
            // Capture stops before the tracks and sources it feeds are disposed. The factory and
            // audio module go last because everything was made from them.
            videoCapturer?.stopCapture()
            videoCapturer?.dispose()
            videoCapturer = null
            localVideoTrack?.dispose()
            localVideoTrack = null
            videoSource?.dispose()
            surfaceTextureHelper?.dispose()
            localAudioTrack?.dispose()
            localAudioTrack = null
            audioSource?.dispose()
            factory?.dispose()
            factory = null
            audioDeviceModule?.release()
            audioDeviceModule = null
            events.onPeerConnectionClosed()
        }
        executor.shutdown()
    }
}
