// Gallery items of one phone from the server
package repository

import api.CameraApi

class GalleryRepository(val source: CameraApi)

/**
 * Hands the call straight to the API; the result is not wrapped in a Resource here.
 */
suspend fun loadGalleryByPhone(source: CameraApi, idPhone: String) = source.getGalleryByPhone(idPhone)
