/*
 * Declares the Retrofit API for albums and their audio tracks and converts the returned records
 * into AlbumEntity and AudioEntity. Each request returns an RxJava Observable that emits a list
 * parsed by Gson. Callers get an instance from create(), subscribe to a request, then map each
 * item with toEntity().
 */
package com.miritro.buddhawajana.api

import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.entity.AudioEntity
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface AlbumService {

    @GET("category")
    fun getAllAlbums(): Observable<List<AlbumJson>>

    /**
     * Returns the audio tracks of the album whose id is placed into the path.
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

fun AlbumJson.toEntity(): AlbumEntity {
    val entity = AlbumEntity()
    entity.albumId = this.id
    entity.title = this.album_name
    entity.coverUrl = album_cover
    entity.viewCount = count

    // Timestamps must match this date-and-time pattern, or parse throws ParseException.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    entity.updatedAt = format.parse(updated)
    return entity
}

fun AudioJson.toEntity(): AudioEntity{
    val entity = AudioEntity()
    entity.audioId = this.id
    entity.title = this.name
    entity.url = this.file_url

    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    // Falls back to created when updated is empty, which is updated's default value.
    entity.updatedAt = format.parse(if (updated != "" ) updated else created)
    return entity
}
