// Result of a CameraApi call in the shapes its callers read (isSuccess()/isSuccessful, data/getData(), response.code)
package api

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ApiResponse<T>(private val result: Response<T>) {
    val isSuccessful: Boolean get() = result.isSuccessful
    fun isSuccess() = result.isSuccessful
    /**
     * The renamed getter avoids a JVM signature clash with getData(); Java callers read data().
     */
    @get:JvmName("data") val data: T? get() = result.body()
    fun getData(): T? = result.body()
    val response: okhttp3.Response get() = result.raw()

    class Factory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null leaves other return types to the next factory, e.g. a plain
            // Response<T>.
            if (getRawType(returnType) != Call::class.java) return null
            val wrapper = getParameterUpperBound(0, returnType as ParameterizedType)
            if (getRawType(wrapper) != ApiResponse::class.java) return null
            val body = getParameterUpperBound(0, wrapper as ParameterizedType)
            return object : CallAdapter<Any, Call<ApiResponse<Any>>> {
                // Retrofit decodes the body as the inner type, e.g. Phone for ApiResponse<Phone>.
                override fun responseType() = body
                override fun adapt(call: Call<Any>): Call<ApiResponse<Any>> = Wrapped(call)
            }
        }
    }

    private class Wrapped<T>(private val call: Call<T>) : Call<ApiResponse<T>> {
        override fun enqueue(callback: Callback<ApiResponse<T>>) = call.enqueue(object : Callback<T> {
            // Any HTTP reply, 4xx and 5xx included, arrives as a success; only transport errors
            // reach onFailure, so callers must check isSuccessful.
            override fun onResponse(c: Call<T>, r: Response<T>) = callback.onResponse(this@Wrapped, Response.success(ApiResponse(r)))
            override fun onFailure(c: Call<T>, t: Throwable) = callback.onFailure(this@Wrapped, t)
        })
        override fun execute(): Response<ApiResponse<T>> = Response.success(ApiResponse(call.execute()))
        /**
         * Cloning the inner call keeps the clone independently executable.
         */
        override fun clone(): Call<ApiResponse<T>> = Wrapped(call.clone())
        override fun isExecuted() = call.isExecuted
        override fun cancel() = call.cancel()
        override fun isCanceled() = call.isCanceled
        override fun request(): Request = call.request()
        override fun timeout(): Timeout = call.timeout()
    }
}
