/*
 * Declares one Retrofit GET call that returns a single YoutubeJson as an RxJava Observable.
 */
package com.miritro.buddhawajana.api

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface YoutubeService {
    @GET("youtube")
    fun get(): Observable<YoutubeJson>

    companion object {
        fun create(): YoutubeService {

            // Unlike VideoService, no OkHttpClient is set, so Retrofit's default client and its
            // default timeouts apply.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("http://live.example/")
                    .build()

            return retrofit.create(YoutubeService::class.java)
        }
    }

}
