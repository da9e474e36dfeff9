/*
 * Emits LOADING, runs loadGalleryByPhone with the phone through the repository source's getResult,
 * then emits the outcome as SUCCESS with its data or ERROR with its message.
 */
package repository

import androidx.lifecycle.LiveDataScope
import app.resource.Resource

class GalleryByPhoneLoader(
    private val repository: GalleryRepository,
    private val phone: String,
) {
    suspend fun load(scope: LiveDataScope<Resource<Any>>) {
        scope.emit(Resource(Resource.Status.LOADING, null, null))
        val resource = repository.source.getResult { loadGalleryByPhone(repository.source, phone) }
        // A status other than SUCCESS or ERROR emits nothing after LOADING.
        if (resource.status == Resource.Status.SUCCESS) {
            scope.emit(Resource(Resource.Status.SUCCESS, resource.data!!, null))
        } else if (resource.status == Resource.Status.ERROR) {
            scope.emit(Resource(Resource.Status.ERROR, null, resource.message!!))
        }
    }
}
