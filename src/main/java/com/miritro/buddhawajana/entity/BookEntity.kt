/*
 * Room row of the book table, holding catalog fields, an ordering position and the Fetch download
 * state (request id, progress, status). getFile gives the book's local file.
 */
package com.miritro.buddhawajana.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import com.miritro.buddhawajana.StorageHelper
import com.tonyodev.fetch2.Status
import java.util.Date

@Entity(tableName = "book")
data class BookEntity(
    @PrimaryKey @ColumnInfo(name = "book_id")
    var bookId: Long = 0L
) {

    @ColumnInfo(name = "title")
    lateinit var title: String

    @ColumnInfo(name = "cover_url")
    lateinit var coverUrl: String

    @ColumnInfo(name = "book_url")
    lateinit var bookUrl: String

    /**
     * Stored as order_number, the column that BookDao.list sorts by.
     */
    @ColumnInfo(name = "order_number")
    var position: Int = 0

    @ColumnInfo(name = "is_updated")
    var updated: Boolean = false

    @ColumnInfo(name = "detail")
    lateinit var detail: String

    @ColumnInfo(name = "total_page")
    var pages: Int = 0

    /**
     * producer and version may be null, unlike the lateinit text fields, which throw if read
     * before they are set.
     */
    @ColumnInfo(name = "producer")
    var producer: String? = null

    @ColumnInfo(name = "version")
    var version: String? = null

    @ColumnInfo(name = "request_id")
    var requestId: Int = 0

    @ColumnInfo(name = "progress")
    var progress: Int = 0

    @ColumnInfo(name = "added_at")
    lateinit var addedAt: Date

    @ColumnInfo(name = "updated_at")
    lateinit var updatedAt: Date

    /**
     * NONE until a download starts, and statusText shows NONE as empty.
     */
    @ColumnInfo(name = "status")
    var status: Int = Status.NONE.value

    @Ignore
    constructor() : this(0L)
}

/**
 * Named after the last segment of bookUrl, so ".../b/book1.pdf" gives
 * buddhawajana/books/book1.pdf.
 */
fun BookEntity.getFile(context: Context) = StorageHelper.getFile(context, "books", bookUrl)
