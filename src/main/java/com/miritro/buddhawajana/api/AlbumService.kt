package com.miritro.buddhawajana.api

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface AlbumService {

    @GET("category")
    fun getAllAlbums(): Observable<List<AlbumJson>>

    /**
     * The same category path with an id returns that album's audio list.
     */
    @GET("category/{albumId}")
    fun getAllAudios(@Path("albumId") albumId: Long): Observable<List<AudioJson>>


    companion object {
        fun create(): AlbumService {
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://albums.example/api/")
                    .build()

            return retrofit.create(AlbumService::class.java)
        }
    }

}
