package app.device

import ab.d0_2
import api.CameraApi
import cb.k_2
import com.fenretec.camera.models.ResponseCheckNewVersion
import pa.a_2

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
    suspend fun checkNewVersionAvailable() = a_2.m(d0_2.b) {
        try {
            var response = this@CheckNewVersionJob.service!!.checkNewVersion(this@CheckNewVersionJob.code)
            val result = response.b as ResponseCheckNewVersion?
            if (response!!.a() && result != null) {
                if(result.getUpdateApp()) a_2.m(k_2.a) { this@CheckNewVersionJob.callback(1,result.lastVersion) } else a_2.m(k_2.a) { this@CheckNewVersionJob.callback(0,result.lastVersion) }
            } else a_2.m(k_2.a) { this@CheckNewVersionJob.callback(2,46) }
        } catch (e: Exception) {
            e.message
            a_2.m(k_2.a) { this@CheckNewVersionJob.callback(2,46) }
        }
    }
}
