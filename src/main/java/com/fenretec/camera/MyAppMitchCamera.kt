// Application: the instance, the ads flag and the Koin graph (REST client, Room cache, network state, camera list)
package com.fenretec.camera

import android.app.Application
import android.content.Context
import androidx.room.Room
import api.ApiResponse
import api.CameraApi
import app.network.NetworkMonitorDefinition
import callbacks.GsonFactory
import com.fenretec.camera.database.MitchDatabase
import com.fenretec.camera.models.Phone
import com.google.gson.GsonBuilder
import network.NetworkStateObserver
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import repository.GalleryRepository
import repository.ListCameraRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import viewmodel.ListCameraViewModel

class MyAppMitchCamera : Application() {
    override fun onCreate() {
        super.onCreate()
        // getInstance throws until this line has run, so it must stay ahead of anything that reads
        // it.
        instance = this
        Timber.plant(Timber.DebugTree())
        // startKoin throws if a Koin context is already running, so any earlier one is stopped
        // first.
        stopKoin()
        startKoin {
            androidContext(this@MyAppMitchCamera)
            modules(module {
                single<CameraApi> {
                    val prefs = androidContext().getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                    // The token is read on every request, so a token saved after startup is used
                    // without rebuilding the client.
                    val client = OkHttpClient.Builder().addInterceptor { chain ->
                        val token = prefs.getString("tokenJWT", null)
                        val request = chain.request().newBuilder()
                        // A missing or empty token sends the request with no Authorization header.
                        if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                        chain.proceed(request.build())
                    }.build()
                    Retrofit.Builder()
                        .baseUrl(androidContext().getString(R.string.url_api))
                        .client(client)
                        .addCallAdapterFactory(ApiResponse.Factory())
                        .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonBuilder(), Phone::class.java)))
                        .build()
                        .create(CameraApi::class.java)
                }
                // single: one database instance is shared by the whole app.
                single { Room.databaseBuilder(androidContext(), MitchDatabase::class.java, "mitchCamera.db").build() }
                single { get<MitchDatabase>().galleryDao() }
                // it holds the parameters passed at injection time.
                single { NetworkMonitorDefinition(this, it) as NetworkStateObserver }
                single { ListCameraRepository(get()) }
                single { GalleryRepository(get()) }
                // viewModel: a new instance for each owner, not a shared single.
                viewModel { ListCameraViewModel(get(), get()) }
            })
        }
    }

    companion object {
        private lateinit var instance: MyAppMitchCamera

        /**
         * Fixed at build time, with no runtime switch.
         */
        val adsEnabled = true

        @JvmStatic
        fun getInstance(): MyAppMitchCamera = instance
    }
}
