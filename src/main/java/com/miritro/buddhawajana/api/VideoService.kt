/*
 * Declares the Retrofit calls that fetch all categories and the videos of one category as RxJava
 * Observables, and converts the Gson-decoded records into CategoryEntity and VideoEntity. Callers
 * build the service with create(), subscribe to a call, then map each list item through
 * toEntity().
 */
package com.miritro.buddhawajana.api

import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.entity.VideoEntity
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Locale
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

            // Connect and read timeouts are raised to 60 seconds; the write timeout keeps OkHttp's
            // default.
            val httpClient = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()

            // The RxJava2 adapter makes each call return an Observable that sends its request when
            // subscribed.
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

fun CategoryJson.toEntity(): CategoryEntity {

    val categoryEntity = CategoryEntity(this.category_id)
    categoryEntity.title = this.category_name
    categoryEntity.detail = this.category_desc
    categoryEntity.position = this.category_order
    // date_added must start with the "yyyy-MM-dd HH:mm:ss" pattern, or parse throws ParseException
    // and the mapping fails.
    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(this.date_added)
    categoryEntity.addedAt = date

    return categoryEntity

}

fun VideoJson.toEntity(): VideoEntity {

    val videoEntity = VideoEntity(this.videoid)
    videoEntity.title = this.title
    videoEntity.viewCount = this.views
    videoEntity.thumbUrl = this.thumb_file
    videoEntity.position = this.priority
    // Only the date part is read, so the result is midnight in the device's default time zone.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(this.date_added)
    videoEntity.updatedAt = date

    // media links are embedded in the description text
    var matchObj = Regex("http(s?)://\\S+(m4v|mp4|flv)").find(this.description)
    videoEntity.url = matchObj?.value
    matchObj = Regex("http(s?)://\\S+(mp3)").find(this.description)
    videoEntity.mp3Url = matchObj?.value
    videoEntity.description = this.description
    videoEntity.category = this.category
    videoEntity.stream = this.scripting_code

    return videoEntity

}
