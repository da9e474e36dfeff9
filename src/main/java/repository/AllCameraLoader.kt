/*
 * Emits LOADING, runs loadAllCameras with the query through the repository source's getResult,
 * then emits the outcome as SUCCESS with its data or ERROR with its message.
 */
package repository

import androidx.lifecycle.LiveDataScope
import app.resource.Resource

class AllCameraLoader(
    private val repository: ListCameraRepository,
    private val query: String

) {
    suspend fun load(scope: LiveDataScope<Resource<Any>>) {
        scope.emit(Resource(Resource.Status.LOADING, null, null))
        val resource = repository.source.getResult { loadAllCameras(repository.source, query) }
        // A status other than SUCCESS or ERROR emits nothing after LOADING.
        if (resource.status == Resource.Status.SUCCESS) {
            scope.emit(Resource(Resource.Status.SUCCESS, resource.data!!, null))
        } else if (resource.status == Resource.Status.ERROR) {
            scope.emit(Resource(Resource.Status.ERROR, null, resource.message!!))
        }
    }
}
