package com.miritro.buddhawajana.api

import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

interface VideoService {
    //category
    @GET("category_all")
    fun getAllCategories(): Observable<List<CategoryJson>>
    //video
    @GET("video_gzip/{categoryId}")
    fun getAllVideos(@Path("categoryId") categoryId: String): Observable<List<VideoJson>>

    companion object {
        fun create(): VideoService {

            // Reads and connects wait up to 60 seconds before the Observable errors.
            val httpClient = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()

            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .baseUrl("https://videos.example/api/")
                    .build()

            return retrofit.create(VideoService::class.java)
        }
    }

}
