// Base of the camera phone's screen: the REST service and switching this phone's role
package base

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import api.CameraApi
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.Type
import org.koin.android.ext.android.inject

/**
 * Open so camera-side screens share the injected REST service and the role switch.
 */
open class BaseCameraActivity : AppCompatActivity() {

    val apiService: CameraApi by inject()

    /**
     * Delegates to switchPhoneType, passing ListCameraActivity as the target class.
     */
    fun changeType(type: Type, layout: ConstraintLayout, activity: Activity) =
        switchPhoneType(apiService, type, layout, activity, ListCameraActivity::class.java)
}
