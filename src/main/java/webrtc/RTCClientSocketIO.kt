/*
 * Carries WebRTC signaling over a Socket.IO connection for two roles: a camera that registers
 * itself and waits, and a viewer that targets one peer id. The public connect, send and disconnect
 * methods record any needed state and then switch to the main thread through GlobalScope
 * coroutines before touching the socket. Outgoing signaling is JSON emitted as "message" events
 * addressed with "to" and "from" socket ids. Incoming events are decoded by the inner
 * MessageHandler listeners, which update the shared peer id, socket id and room state and pass
 * results to the SignalingEvents callbacks. A connect method must set host and role before
 * connectToRoomInternal builds the socket.
 */
package webrtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.models.Phone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import com.google.gson.GsonBuilder
import api.PhoneTypeAdapter
import timber.log.Timber

 /**
  * Implements AppRTCClient; every signaling result and error leaves this class through the events
  * callbacks.
  */
 class RTCClientSocketIO (internal val events: AppRTCClient.SignalingEvents) :  AppRTCClient {
    /**
     * Set to NEW by both connect methods, CONNECTED on an "init" or "offer" message, CLOSED on
     * disconnect and ERROR by reportErrorOnMain.
     */
    internal var roomState: ConnectionState? = null
    private var host: String? = null
    var client: Socket? = null
    /**
     * Peer socket id; the viewer seeds it from roomId, and every incoming non-settings message
     * overwrites it with its "from", so replies go to the last sender.
     */
    var from: String? = null
    /**
     * Set only by connectCameraToRoom; it decides whether a connect sends "init" and whether the
     * "id" event registers the camera.
     */
    private var isCamera: Boolean = false
    /**
     * Viewer-side timeout pair, created on each viewer connect and cancelled by an incoming
     * "offer" or by disconnect.
     */
    private var handlerNoResponseCamera : Handler? = null
    private var myRunnableNoResponseCamera : Runnable? = null
    /**
     * Socket id assigned by the server through the "id" event; used as "from" in outgoing messages
     * and null until that event arrives.
     */
    private var mIdSocket: String? = null
    enum class ConnectionState { NEW, CONNECTED, CLOSED, ERROR }


    /**
     * Cancels the pending camera timeout, marks the room CLOSED, then disconnects and removes
     * every listener with off(), so later socket events no longer reach this instance; clearing
     * client makes later sends do nothing.
     */
    internal  fun disconnectFromRoomInternal() {
        Timber.d("disconnectFromRoomInternal")
        handlerNoResponseCamera?.apply {
            removeCallbacks(myRunnableNoResponseCamera!!)
        }
        roomState = ConnectionState.CLOSED
        client?.apply {
            disconnect()
            // Remove all registered listeners
            off()
            client = null
        }
    }


     /**
      * Builds a new socket for host with automatic reconnection, waiting from 1500 ms up to a
      * 15000 ms cap between attempts. Listeners are registered before connect() so the first
      * "connect" and "id" events are not missed. Any exception thrown while creating the socket,
      * such as one for an unusable URL, is passed to reportError.
      */
     internal  fun connectToRoomInternal() {
         Timber.d("connectToRoomInternal")
         try {
             val  handler : MessageHandler = MessageHandler()
             val options : IO.Options = IO.Options()
             options.reconnection = true
             options.reconnectionDelay = 1500L
             options.reconnectionDelayMax = 15000L
             client = IO.socket(host, options)
             client?.on("id", handler.onId)
             client!!.on("message", handler.onMessage)
             client!!.on("pingCamera", handler.pingCamera)

             client!!.on("disconnect", Emitter.Listener { args -> Timber.d("EVENT_DISCONNECT"); events.onChannelClose() })
             // Fires on every connection, including each automatic reconnect, so a viewer resends
             // "init" and restarts its timer each time.
             client!!.on("connect", Emitter.Listener { args -> Timber.d("EVENT_CONNECT"); sendInitMessageForConnect() })
             client!!.on("connect_error", Emitter.Listener { args -> Timber.d("EVENT_CONNECT_ERROR");reportError("Socket.io Connect Error");  })

             client!!.connect()
         } catch (e: Exception){
             reportError("Socket.io: ${e.message}")
         }
    }

    /**
     * Logs at once, but the state change and callback run on the main thread, like the other
     * roomState writes made through the OnMain methods.
     */
    internal  fun reportError(errorMessage: String) {
        Timber.e(errorMessage)
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                reportErrorOnMain(errorMessage)
            }
        }
    }

    private fun reportErrorOnMain(errorMessage: String) {
        // Only the first error after a state change reaches onChannelError; further errors are
        // logged but not reported until roomState leaves ERROR.
        if (roomState !== ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR
            events.onChannelError(errorMessage)
        }
    }

    /**
     * Viewer only: asks the peer named by from to start, then arms a 10000 ms main-looper timer
     * that calls onTimeoutConnectToCamera unless an "offer" cancels it first.
     */
    private  fun sendInitMessageForConnect() {
        if (!isCamera) {
            val message = JSONObject()
            message.put("to", from)
            message.put("type", "init")
            sendMessage(message)
            // Notify the viewer when the camera doesn't answer within 10 seconds
            myRunnableNoResponseCamera?.let { handlerNoResponseCamera?.removeCallbacks(it) }
            handlerNoResponseCamera = Handler(Looper.getMainLooper())
            myRunnableNoResponseCamera = Runnable {
                events.onTimeoutConnectToCamera()
            }
            handlerNoResponseCamera!!.postDelayed(myRunnableNoResponseCamera!!, 10000)
        }
    }


     /**
      * Callable from any thread; the "message" emit itself is always done on the main thread.
      */
     internal  fun sendMessage(message : JSONObject) {
         Timber.d("sendMessage: %s", message)
         GlobalScope.launch {
             withContext(Dispatchers.Main) {
                 sendMessageOnMain(message)
             }
         }

    }

    private fun  sendMessageOnMain(message : JSONObject){
        client?.apply {
            emit("message", message)
        }
    }


    override fun connectCameraToRoom(roomUrl: String) {
        Timber.d("connectToRoom")
        this.host = roomUrl
        roomState = ConnectionState.NEW
        this.isCamera = true
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                connectCameraToRoomOnMain()
            }
        }
    }

     private  fun  connectCameraToRoomOnMain(){
         connectToRoomInternal()
     }


    override fun connectViewerToRoom(connectionParameters: AppRTCClient.RoomConnectionParameters) {
        Timber.d("connectToRoom")
        this.host = connectionParameters.roomUrl
        this.from = connectionParameters.roomId
        roomState = ConnectionState.NEW
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                connectViewerToRoomOnMain()
            }
        }
    }



    private fun  connectViewerToRoomOnMain(){
        connectToRoomInternal()
    }


    /**
     * Addresses the offer to the current peer id.
     */
    override fun sendOfferSdp(sdp: SessionDescription) = sendOfferSdp(sdp, from)

    fun sendOfferSdp(sdp: SessionDescription, to: String?) {
        Timber.d("sendOfferSdp")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendOfferSdpOnMain(sdp, to)
            }
        }
    }

    /**
     * Puts sdp and type at the top level and again under payload; the receiving onMessage reads
     * "type" from the top level and the sdp from payload.
     */
    private fun  sendOfferSdpOnMain(sdp: SessionDescription, to: String?){
        val json = JSONObject()
        jsonPut(json, "sdp", sdp.description)
        jsonPut(json, "type", "offer")
        json.put("from", mIdSocket)
        json.put("to", to)
        json.put("payload", JSONObject().put("sdp", sdp.description))
        sendMessage(json)
    }

    /**
     * Starts on a background dispatcher; no main-thread switch is needed because sendMessage does
     * its own.
     */
    override fun sendAnswerSdp(sdp: SessionDescription) {
        Timber.d("sendAnswerSdp")
        GlobalScope.launch {
            sendAnswerSdpInternal(sdp)
        }
    }

    /**
     * The type "answer" goes both in the message, where onMessage dispatches on it, and in the
     * payload.
     */
    private suspend fun sendAnswerSdpInternal(sdp: SessionDescription){
        val payload = JSONObject()
        jsonPut(payload, "sdp", sdp.description)
        jsonPut(payload, "type", "answer")
        val message = JSONObject()
        message.put("to", from)
        message.put("from",mIdSocket)
        message.put("type", "answer")
        message.put("payload", payload)
        sendMessage(message)
    }

    override fun sendInfoCameraSettings(settings: JSONObject?) {
        Timber.d("sendInfoCameraSettings")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendInfoCameraSettingsOnMain(settings)
            }
        }
    }

    /**
     * Uses its own event name instead of "message"; a null settings object is emitted as given.
     */
    private fun  sendInfoCameraSettingsOnMain(settings: JSONObject?){
        client?.apply {
            emit(EVENT_INFO_CAMERA_SETTINGS, settings)
        }
    }

    override fun sendLocalIceCandidate(candidate: IceCandidate) = sendLocalIceCandidate(candidate, from)

    fun sendLocalIceCandidate(candidate: IceCandidate, to: String?) {
        Timber.d("sendLocalIceCandidate")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendLocalIceCandidateOnMain(candidate, to)
            }
        }
    }

    /**
     * Payload keys label, id and candidate are the ones toJavaCandidate reads on the other side.
     */
    private fun sendLocalIceCandidateOnMain(candidate: IceCandidate, to: String?){
        val json = JSONObject()
        jsonPut(json, "type", "candidate")
        json.put("to", to)
        json.put("from", mIdSocket)
        val jsonPayload = JSONObject()
        jsonPut(jsonPayload, "label", candidate.sdpMLineIndex)
        jsonPut(jsonPayload, "id", candidate.sdpMid)
        jsonPut(jsonPayload, "candidate", candidate.sdp)
        json.put("payload", jsonPayload)
        sendMessage(json)
    }

    override fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {
        Timber.d("sendLocalIceCandidateRemovals")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendLocalIceCandidateRemovalsOnMain(candidates)
            }
        }
    }

    /**
     * Always addressed to from; each candidate is serialized by toJsonCandidate, so two candidates
     * give a two-element "candidates" array and an empty input sends an empty array.
     */
    private fun sendLocalIceCandidateRemovalsOnMain(candidates: Array<IceCandidate>){
        val json = JSONObject()
        jsonPut(json, "type", "remove-candidates")
        json.put("to", from)
        json.put("from", mIdSocket)
        val jsonArray = JSONArray()
        for (candidate in candidates) {
            jsonArray.put(toJsonCandidate(candidate))
        }
        val jsonPayload = JSONObject()
        jsonPayload.put("candidates", jsonArray)
        json.put("payload", jsonPayload)
        sendMessage(json)
    }


    override fun disconnectFromRoom() {
        Timber.d("disconnectFromRoom")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                disconnectFromRoomOnMain()
            }
        }
    }

    private fun disconnectFromRoomOnMain() {
        disconnectFromRoomInternal()
    }


    /////////////////////////////////MessageHandler//////////////////////////////////////////


    inner class MessageHandler {

        /**
         * Stores the server-assigned id and passes it to sendToken. A camera then reads its stored
         * phone JSON, emits sendIDCamera, joins the settings room named after the phone id (id
         * "abc" gives "abc_settings") and announces CONNECT for that room. Any exception is
         * printed and the remaining steps are skipped.
         */
        val onId = Emitter.Listener { args ->
            try {
                mIdSocket = args[0] as String
                events.sendToken(mIdSocket)
                if (isCamera) {
                    val context = MyAppMitchCamera.getInstance().applicationContext
                    val gson = GsonBuilder()
                        .registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                        .create()
                    val sharedPreferences = context.getSharedPreferences(
                        "mitchCamera", Context.MODE_PRIVATE)
                    val strPhone = sharedPreferences.getString("phone", "")
                    val phone = if(strPhone != null) gson.fromJson(strPhone, Phone::class.java) else null
                    val data = JSONObject()
                    data.put("idCamera", phone!!._id)
                    client!!.emit("sendIDCamera", data)
                    val joinRoom = JSONObject()
                    joinRoom.put("idSocket", mIdSocket)
                    joinRoom.put("nameRoom", phone._id + "_settings")
                    client!!.emit("joinRoom", joinRoom)
                    val nameRoomSettings = JSONObject()
                    nameRoomSettings.put("nameRoomSettings", phone._id + "_settings")
                    nameRoomSettings.put("status", "CONNECT")
                    sendInfoCameraSettings(nameRoomSettings)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }




        /**
         * Messages carrying "key" are settings updates and are handed over unchanged without
         * touching from; all others are dispatched by "type", and only "init" is read without a
         * payload.
         */
        val onMessage = Emitter.Listener { args ->
            try {
                var payload: JSONObject? = null
                val data = args[0] as JSONObject
                Timber.d("onMessage: %s", data)
                if(data.has("key")) {
                    events.updateSettingsCamera(data)
                } else {
                    // Overwritten before dispatch, so any reply to this message goes back to its
                    // sender.
                    from = data.getString("from")
                    val type = data.getString("type")
                    if (type != "init") payload = data.getJSONObject("payload")
                    when (type) {
                        "candidate" -> {
                            events.onRemoteIceCandidate(toJavaCandidate(payload))
                        }
                        "remove-candidates" -> {
                            val candidateArray = payload!!.getJSONArray("candidates")
                            // Builds the array index by index, so its length equals the received
                            // JSON array's length.
                            val candidates = Array<IceCandidate>(candidateArray.length()){
                                i -> toJavaCandidate(candidateArray.getJSONObject(i))
                            }
                            events.onRemoteIceCandidatesRemoved(candidates)
                        }
                        "answer" -> {
                            val sdp = SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(type), payload!!.getString("sdp")
                            )
                            events.onRemoteDescription(sdp)
                        }
                        "offer" -> {
                            // An offer means the camera answered, so the viewer timeout is
                            // cancelled. The parameters mark this side as non-initiator and carry
                            // the offer; roomState becomes CONNECTED and the remote description is
                            // delivered before onConnectedToRoom.
                            handlerNoResponseCamera?.removeCallbacks(myRunnableNoResponseCamera!!)
                            val sdp = SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(type), payload!!.getString("sdp"))
                            // Sets sdp for callback
                            val params = AppRTCClient.SignalingParameters(
                                createIceServer(),
                                false,
                                null,
                                null,
                                null,
                                sdp,
                                null
                            )
                            roomState = ConnectionState.CONNECTED
                            events.onRemoteDescription(sdp)
                            events.onConnectedToRoom(params)

                        }
                        "init" -> {
                            // An "init" request makes this side the initiator with no remote sdp,
                            // so it creates the offer that it later sends back to from.
                            roomState = ConnectionState.CONNECTED
                            val params = AppRTCClient.SignalingParameters(
                                createIceServer(),
                                true,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                            events.onConnectedToRoom(params)

                        }
                        else -> {
                            // Unknown types go through reportError, which moves the room to ERROR.
                            reportError("Unexpected TCP message: $data")
                        }
                    }
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Answers a viewer's ping by echoing the viewer id together with this socket's id on
         * "pongViewer".
         */
        val pingCamera = Emitter.Listener { args ->
            try {
                val data = args[0] as JSONObject
                Timber.d("pingCamera: %s", data)
                val idSocketViewer = data.getString("idSocketViewer")
                val pongViewer = JSONObject()
                pongViewer.put("idSocketViewer", idSocketViewer)
                pongViewer.put("idSocketCamera", mIdSocket)
                client!!.emit("pongViewer", pongViewer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inverse of the candidate payload: "label" becomes sdpMLineIndex, "id" sdpMid and "candidate"
     * the sdp line.
     */
    @Throws(JSONException::class)
    private fun toJavaCandidate(json: JSONObject?): IceCandidate {
        return IceCandidate(
            json!!.getString("id"), json.getInt("label"), json.getString("candidate"))
    }


    /**
     * Builds a fresh one-element list holding a single TURN server with credentials, passed in the
     * signaling parameters for both "init" and "offer".
     */
    private fun createIceServer() : ArrayList<PeerConnection.IceServer> {
        val ice =  PeerConnection.IceServer.builder("turn:turn.example:80")
        ice.setUsername("my_username")
        ice.setPassword("my_password")
        val iceServer = ice.createIceServer()
        val iceServers = ArrayList<PeerConnection.IceServer>()
        iceServers.add(iceServer)
        return iceServers
    }
}

/**
 * Event name emitted by sendInfoCameraSettingsOnMain.
 */
private const val EVENT_INFO_CAMERA_SETTINGS = "messageToViewer"

/**
 * Rethrows a checked JSONException as a RuntimeException, so callers need no try block.
 */
private fun jsonPut(json: JSONObject, key: String, value: Any?) {
    try {
        json.put(key, value)
    } catch (e: JSONException) {
        throw RuntimeException(e)
    }
}

/**
 * Uses the same three keys as a single candidate payload, so a remove-candidates list can be read
 * back entry by entry with toJavaCandidate.
 */
internal fun toJsonCandidate(candidate: IceCandidate): JSONObject {
    val json = JSONObject()
    jsonPut(json, "label", candidate.sdpMLineIndex)
    jsonPut(json, "id", candidate.sdpMid)
    jsonPut(json, "candidate", candidate.sdp)
    return json
}
