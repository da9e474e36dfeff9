// Cameras of a user from the server; getResult turns a call into a Resource
package repository

import api.CameraApi
import app.resource.Resource
import retrofit2.Response

class ListCameraRepository(val source: CameraApi)

suspend fun loadAllCameras(source: CameraApi, idUser: String) = source.getCameras(idUser)

/**
 * Never throws. A success with a null body is also an ERROR, so a SUCCESS resource always carries
 * data.
 */
suspend fun <T> CameraApi.getResult(call: suspend () -> Response<T>): Resource<T> = try {
    val response = call()
    val body = response.body()
    if (response.isSuccessful && body != null) Resource(Resource.Status.SUCCESS, body, null)
    else Resource(Resource.Status.ERROR, null, "${response.code()} ${response.message()}")
} catch (e: Exception) {
    // Some exceptions have no message, so the exception's text is used instead.
    Resource(Resource.Status.ERROR, null, e.message ?: e.toString())
}
