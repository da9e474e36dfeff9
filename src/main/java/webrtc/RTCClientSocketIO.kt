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
import u9.b_2
import u9.j_2
import x7.k_2
import z8.PhoneTypeAdapter

 class RTCClientSocketIO (private val events: AppRTCClient.SignalingEvents) :  AppRTCClient {
    internal var roomState: ConnectionState? = null
    private var host: String? = null
    var client: j_2? = null
    var from: String? = null
    private var isCamera: Boolean = false
    private var handlerNoResponseCamera : Handler? = null
    private var myRunnableNoResponseCamera : Runnable? = null
    private var mIdSocket: String? = null
    enum class ConnectionState { NEW, CONNECTED, CLOSED, ERROR }


    internal  fun disconnectFromRoomInternal() {
        qc.a_2.a.a("disconnectFromRoomInternal")
        handlerNoResponseCamera?.apply {
            removeCallbacks(myRunnableNoResponseCamera!!)
        }
        roomState = ConnectionState.CLOSED
        client?.apply {
            j()
            // Remove all registered listeners
            a.clear()
            client = null
        }
    }


     internal  fun connectToRoomInternal() {
         qc.a_2.a.a("connectToRoomInternal")
         try {
             val  handler : MessageHandler = MessageHandler()
             val options : b_2.a_2 = b_2.a_2()
             options.n = true
             options.o = 1500L
             options.p = 15000L
             client = b_2.b(host, options)
             client?.c("id", handler.onId)
             client!!.c("message", handler.onMessage)
             client!!.c("pingCamera", handler.pingCamera)

             client!!.c("disconnect", v9.a_2.a_3 { args -> qc.a_2.a.a("EVENT_DISCONNECT")  })
             client!!.c("connect", v9.a_2.a_3 { args -> qc.a_2.a.a("EVENT_CONNECT"); sendInitMessageForConnect() })
             client!!.c("connect_error", v9.a_2.a_3 { args -> qc.a_2.a.a("EVENT_CONNECT_ERROR");reportError("Socket.io Connect Error");  })

             client!!.h()
         } catch (e: Exception){
             e.stackTrace
         }
    }

    internal  fun reportError(errorMessage: String) {
        qc.a_2.a.b(errorMessage)
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                reportErrorOnMain(errorMessage)
            }
        }
    }

    private fun reportErrorOnMain(errorMessage: String) {
        if (roomState !== ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR
            events.onChannelError(errorMessage)
        }
    }

    private  fun sendInitMessageForConnect() {
        if (!isCamera) {
            val message = JSONObject()
            message.put("to", from)
            message.put("type", "init")
            sendMessage(message)
            // Notify the viewer when the camera doesn't answer within 10 seconds
            handlerNoResponseCamera = Handler(Looper.getMainLooper())
            myRunnableNoResponseCamera = Runnable {
                events.onTimeoutConnectToCamera()
            }
            handlerNoResponseCamera!!.postDelayed(myRunnableNoResponseCamera!!, 10000)
        }
    }


     internal  fun sendMessage(message : JSONObject) {
         qc.a_2.a.a("sendMessage: %s", message)
         GlobalScope.launch {
             withContext(Dispatchers.Main) {
                 sendMessageOnMain(message)
             }
         }

    }

    private fun  sendMessageOnMain(message : JSONObject){
        client?.apply {
            a("message", message)
        }
    }


    override fun connectCameraToRoom(roomUrl: String) {
        qc.a_2.a.a("connectToRoom")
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
        qc.a_2.a.a("connectToRoom")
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


    override fun sendOfferSdp(sdp: SessionDescription) {
        qc.a_2.a.a("sendOfferSdp")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendOfferSdpOnMain(sdp)
            }
        }
    }

    private fun  sendOfferSdpOnMain(sdp: SessionDescription){
        val json = JSONObject()
        jsonPut(json, "sdp", sdp.description)
        jsonPut(json, "type", "offer")
        json.put("from", mIdSocket)
        json.put("to", from)

        sendMessage(json)
    }

    override fun sendAnswerSdp(sdp: SessionDescription) {
        qc.a_2.a.a("sendAnswerSdp")
        GlobalScope.launch {
            sendAnswerSdpInternal(sdp)
        }
    }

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
        qc.a_2.a.a("sendInfoCameraSettings")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendInfoCameraSettingsOnMain(settings)
            }
        }
    }

    private fun  sendInfoCameraSettingsOnMain(settings: JSONObject?){
        client?.apply {
            a(EVENT_INFO_CAMERA_SETTINGS, settings)
        }
    }

    override fun sendLocalIceCandidate(candidate: IceCandidate) {
        qc.a_2.a.a("sendLocalIceCandidate")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendLocalIceCandidateOnMain(candidate)
            }
        }
    }

    private fun sendLocalIceCandidateOnMain(candidate: IceCandidate){
        val json = JSONObject()
        jsonPut(json, "type", "candidate")
        json.put("to", from)
        json.put("from", mIdSocket)
        val jsonPayload = JSONObject()
        jsonPut(jsonPayload, "label", candidate.sdpMLineIndex)
        jsonPut(jsonPayload, "id", candidate.sdpMid)
        jsonPut(jsonPayload, "candidate", candidate.sdp)
        json.put("payload", jsonPayload)
        sendMessage(json)
    }

    override fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {
        qc.a_2.a.a("sendLocalIceCandidateRemovals")
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                sendLocalIceCandidateRemovalsOnMain(candidates)
            }
        }
    }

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
        qc.a_2.a.a("disconnectFromRoom")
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

        val onId = v9.a_2.a_3 { args ->
            try {
                mIdSocket = args[0] as String
                events.sendToken(mIdSocket)
                if (isCamera) {
                    val context = MyAppMitchCamera.getInstance().applicationContext
                    val gson = k_2()
                        .b(Phone::class.java, PhoneTypeAdapter())
                        .a()
                    val sharedPreferences = context.getSharedPreferences(
                        "mitchCamera", Context.MODE_PRIVATE)
                    val strPhone = sharedPreferences.getString("phone", "")
                    var phone = if(strPhone != null) gson.c(strPhone, Phone::class.java) else null
                    val data = JSONObject()
                    data.put("idCamera", phone!!._id)
                    client!!.a("sendIDCamera", data)
                    val joinRoom = JSONObject()
                    joinRoom.put("idSocket", mIdSocket)
                    joinRoom.put("nameRoom", phone._id + "_settings")
                    client!!.a("joinRoom", joinRoom)
                    val nameRoomSettings = JSONObject()
                    nameRoomSettings.put("nameRoomSettings", phone._id + "_settings")
                    nameRoomSettings.put("status", "CONNECT")
                    sendInfoCameraSettings(nameRoomSettings)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }




        val onMessage = v9.a_2.a_3 { args ->
            try {
                var payload: JSONObject? = null
                val data = args[0] as JSONObject
                qc.a_2.a.a("onMessage: %s", data)
                if(data.has("key")) {
                    events.updateSettingsCamera(data)
                } else {
                    from = data.getString("from")
                    val type = data.getString("type")
                    if (type != "init") payload = data.getJSONObject("payload")
                    when (type) {
                        "candidate" -> {
                            events.onRemoteIceCandidate(toJavaCandidate(payload))
                        }
                        "remove-candidates" -> {
                            val candidateArray = payload!!.getJSONArray("candidates")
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
                            reportError("Unexpected TCP message: $data")
                        }
                    }
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val pingCamera = v9.a_2.a_3 { args ->
            try {
                val data = args[0] as JSONObject
                qc.a_2.a.a("pingCamera: %s", data)
                val idSocketViewer = data.getString("idSocketViewer")
                val pongViewer = JSONObject()
                pongViewer.put("idSocketViewer", idSocketViewer)
                pongViewer.put("idSocketCamera", mIdSocket)
                client!!.a("pongViewer", pongViewer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(JSONException::class)
    private fun toJavaCandidate(json: JSONObject?): IceCandidate {
        return IceCandidate(
            json!!.getString("id"), json.getInt("label"), json.getString("candidate"))
    }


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
