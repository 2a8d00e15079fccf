package com.miritro.buddhawajana.api

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface BookService {

    /**
     * Credentials and method travel as query parameters, e.g. api?token=…&token_secret=…&method=…,
     * resolved under the oauth/ base URL.
     */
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
