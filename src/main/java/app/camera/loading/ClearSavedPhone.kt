// Forgets what was kept for the previous phone: its cached gallery items
package app.camera.loading

import com.fenretec.camera.activity.LoadingActivity
import org.koin.android.ext.android.get
import repository.CacheRepository

/**
 * Only the cache repository is cleared. The phone kept in preferences stays.
 */
fun clearSavedPhone(activity: LoadingActivity) {
    activity.get<CacheRepository>().clear()
}
