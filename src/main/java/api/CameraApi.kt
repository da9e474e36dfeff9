// Retrofit interface of the app's backend (served here by stubs/server)
package api

import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Gallery
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.ResponseCheckNewVersion
import com.fenretec.camera.models.ResponseUser
import com.fenretec.camera.models.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Functions returning ApiResponse depend on ApiResponse.Factory being registered; Retrofit sees a
 * suspend result as Call<ApiResponse<T>>.
 */
interface CameraApi {
    @GET("users/firebase/{idUserFirebase}")
    suspend fun getUser(@Path("idUserFirebase") idUserFirebase: String, @Query("refreshToken") refreshToken: String): Response<ResponseUser>

    @POST("users")
    suspend fun addUser(@Body user: User): Response<ResponseUser>

    @POST("users/firebase/{idUserFirebase}/session")
    suspend fun refreshSession(@Path("idUserFirebase") idUserFirebase: String, @Query("refreshToken") refreshToken: String): Response<ResponseUser>

    @DELETE("users/{idUser}")
    suspend fun deleteAccount(@Path("idUser") idUser: String): Response<User>

    @GET("users/{idUser}/cameras")
    suspend fun getCameras(@Path("idUser") idUser: String): Response<List<Camera>>

    @POST("phones")
    suspend fun addPhone(@Body phone: Phone): ApiResponse<Phone>

    @GET("phones/{id}")
    suspend fun getPhoneById(@Path("id") id: String): Response<Phone>

    /**
     * Same endpoint as getPhoneById, with the body decoded as Camera.
     */
    @GET("phones/{id}")
    suspend fun fetchCamera(@Path("id") id: String): Response<Camera>

    @PUT("phones/{id}")
    suspend fun updatePhone(@Path("id") id: String, @Body phone: Phone, @Query("notify") active: Boolean): ApiResponse<Phone>

    /**
     * Same PUT as updatePhone, but returning a Response; CameraStreamSession compares its body
     * with the Camera it sent.
     */
    @PUT("phones/{id}")
    suspend fun sendPhoneUpdate(@Path("id") id: String, @Body phone: Phone, @Query("notify") force: Boolean): Response<Phone>

    @DELETE("phones/{id}")
    suspend fun deleteCamera(@Path("id") id: String): ApiResponse<Phone>

    @DELETE("phones/{id}")
    suspend fun deleteViewer(@Path("id") id: String): Response<Phone>

    @POST("phones/{id}/restart")
    suspend fun restartCamera(@Path("id") id: String): Response<Camera>

    @POST("phones/{id}/motion")
    suspend fun updateStatus(@Path("id") id: String): Response<Camera>

    @POST("phones/{id}/recording")
    suspend fun saveRecording(@Path("id") id: String, @Query("date") date: String): Response<Camera>

    @PUT("phones/{id}/zoom")
    suspend fun saveZoomInfo(@Path("id") id: String, @Body params: HashMap<String, String>): Response<Camera>

    @GET("version/{version}")
    suspend fun checkNewVersion(@Path("version") version: Int): Response<ResponseCheckNewVersion>

    @Multipart
    @POST("gallery")
    suspend fun uploadGalleryItem(@Part("metadata") metadata: RequestBody, @Part upload: MultipartBody.Part): Response<Gallery>

    @GET("gallery/phone/{idPhone}")
    suspend fun getGalleryByPhone(@Path("idPhone") idPhone: String): Response<ArrayList<Gallery>>

    /**
     * The ids travel as a JSON array in a POST body.
     */
    @POST("gallery/delete")
    suspend fun deleteItems(@Body ids: ArrayList<String>): ApiResponse<Boolean>

    @GET("gallery/signed-url")
    suspend fun fetchSignedUrl(@Query("idPhone") idPhone: String?, @Query("url") url: String?): ApiResponse<String>

    @Streaming
    @GET
    suspend fun getVideoData(@Url signedUrl: String): ApiResponse<ResponseBody>
}
