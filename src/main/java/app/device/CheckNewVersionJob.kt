/*
 * Asks the camera API whether a newer app version exists and reports the outcome through a
 * two-integer callback. checkNewVersion starts a coroutine that builds a CheckNewVersionJob. The
 * job makes the request on the IO dispatcher, then switches to the main dispatcher for every
 * callback, so the callback may update UI.
 */
package app.device

import api.CameraApi
import com.fenretec.camera.models.ResponseCheckNewVersion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckNewVersionJob(service: CameraApi,
                         version: Int,
                         callbackCheckNewVersion: (resultCheckNewVersion: Int, infoVersion: Int) -> Unit){

    private var code: Int = 0
    private var service: CameraApi? = null
    private var callback: (resultCheckNewVersion: Int, infoVersion: Int) -> Unit

    init {
        this.service = service
        this.code = version
        this.callback = callbackCheckNewVersion
    }

    // result codes: 1 update available, 0 up to date, 2 check failed
    suspend fun checkNewVersionAvailable() = withContext(Dispatchers.IO) {
        // Any exception, including a failed request or a body that is not a
        // ResponseCheckNewVersion, ends in the catch and reports code 2.
        try {
            var response = this@CheckNewVersionJob.service!!.checkNewVersion(this@CheckNewVersionJob.code)
            val result = response.body() as ResponseCheckNewVersion?
            if (response!!.isSuccessful && result != null) {
                // The second argument is the server's lastVersion only when a body was read; the
                // failure paths pass a fixed value instead.
                if(result.getUpdateApp()) withContext(Dispatchers.Main) { this@CheckNewVersionJob.callback(1,result.lastVersion) } else withContext(Dispatchers.Main) { this@CheckNewVersionJob.callback(0,result.lastVersion) }
            } else withContext(Dispatchers.Main) { this@CheckNewVersionJob.callback(2,46) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { this@CheckNewVersionJob.callback(2,46) }
        }
    }
}

fun checkNewVersion(service: CameraApi, version: Int, callback: (Int, Int) -> Unit) {
    // The Job returned by launch is discarded, so the check cannot be cancelled and is not tied to
    // the caller's lifetime.
    GlobalScope.launch { CheckNewVersionJob(service, version, callback).checkNewVersionAvailable() }
}
