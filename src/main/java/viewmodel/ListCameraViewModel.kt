// Cameras of the user (reloaded on refresh) and the gallery of one phone
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.resource.Resource
import repository.AllCameraLoader
import repository.GalleryByPhoneLoader
import repository.GalleryRepository
import repository.ListCameraRepository

class ListCameraViewModel(
    private val listCameraRepository: ListCameraRepository,
    private val galleryRepository: GalleryRepository,
) : ViewModel() {
    /**
     * Setting any value, even Unit again, makes switchMap rerun the camera load.
     */
    val refresh = MutableLiveData(Unit)

    /**
     * Each call builds a new LiveData chain; only refresh on that chain triggers a reload.
     */
    fun getCameras(idUser: String): LiveData<Resource<Any>> =
        Transformations.switchMap(refresh) { liveData { AllCameraLoader(listCameraRepository, idUser).load(this) } }

    /**
     * Loads once per returned LiveData and is not tied to refresh.
     */
    fun getGallery(idPhone: String): LiveData<Resource<Any>> =
        liveData { GalleryByPhoneLoader(galleryRepository, idPhone).load(this) }
}
