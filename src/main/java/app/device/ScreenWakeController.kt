/*
 * Switches a camera view between a dimmed sleep mode and normal display while keeping streaming
 * possible. Turning it on acquires a high-performance Wi-Fi lock and a partial wake lock, lowers
 * the window brightness, pauses and clears the renderer, shows the sleep overlay and hides the
 * action bar. Turning it off releases whichever locks are held and restores the display. The lock
 * fields carry state between calls and keep only the locks from the latest active call.
 */
package app.device

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenretec.camera.R
import androidx.appcompat.app.ActionBar
import org.webrtc.CustomSurfaceViewRenderer

class ScreenWakeController(
        var window: Window,
        var renderer: CustomSurfaceViewRenderer,
        var context: Context
){

    var isActive = false
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    fun setKeepAwake(active: Boolean, layoutSleep: ConstraintLayout, activity: Activity, listener: ActionBar) {
        this.isActive = active
        if(active) {
            // keep the network and CPU running while the screen is dimmed
            val wifiManager = context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiLock = wifiManager?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.fenretec.camera:WiFiLock")
            wifiLock!!.acquire()

            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.fenretec.camera:wakelockcamera")
            wakeLock!!.acquire()

            val lp = window.attributes
            // Brightness runs from 0 to 1, so 0.01 sits near the bottom of the range.
            lp.screenBrightness = 0.01f
            window.attributes = lp
            renderer.pauseVideo()
            renderer.clearImage()

            layoutSleep.visibility = View.VISIBLE
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.BLACK
            listener.hide()
        } else {
            // The fields are null when this is called with false before any true call. The isHeld
            // checks avoid releasing a lock that is not held, which throws.
            if (wifiLock != null) {
                if (wifiLock!!.isHeld) {
                    wifiLock!!.release()
                }
            }
            if (wakeLock != null) {
                if (wakeLock!!.isHeld) {
                    wakeLock!!.release()
                }
            }
            val lp = window.getAttributes()
            // Hands brightness control back to the system setting.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            window.setAttributes(lp)
            renderer.disableFpsReduction()
            layoutSleep.visibility = View.GONE
            // This flag is needed for statusBarColor to take effect.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = ContextCompat.getColor(context,R.color.colorPrimaryDark)
            listener.show()
        }

    }
}
