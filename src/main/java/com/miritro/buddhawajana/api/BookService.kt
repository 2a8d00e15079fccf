/*
 * Declares the Retrofit request for the book list, which sends token, secret and method as query
 * parameters and emits BookJson lists parsed by Gson through RxJava. It also maps each BookJson
 * onto a BookEntity. Callers build the service with create() before making requests.
 */
package com.miritro.buddhawajana.api

import com.miritro.buddhawajana.entity.BookEntity
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface BookService {

    @GET("api")
    fun getAllBooks(@Query("token") token:String,
                    @Query("token_secret") secret: String,
                    @Query("method") method:String):
            Observable<List<BookJson>>


    companion object {
        fun create(): BookService {
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://ebooks.example/ebookshop/oauth/")
                    .build()

            return retrofit.create(BookService::class.java)
        }
    }

}

fun BookJson.toEntity(): BookEntity{
    val entity = BookEntity()
    entity.bookId = this.id
    entity.title = this.name
    // sort_order becomes the book's list position.
    entity.position = this.sort_order
    entity.pages = totalpage
    entity.detail = description

    // Dates use a day-only format, and date_added feeds both addedAt and updatedAt.
    var format = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    entity.addedAt = format.parse(date_added)

    format = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    entity.updatedAt = format.parse(date_added)

    entity.bookUrl = file
    entity.coverUrl = cover
    // The printed date string is stored unparsed as the version.
    entity.version = printed_date

    return entity
}
