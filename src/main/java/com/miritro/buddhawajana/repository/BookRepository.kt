/*
 * Syncs the book table with the ebook server and records download status and progress by Fetch
 * request id. The server call passes the constants below. The list LiveData is made once, and the
 * service client is made on first use.
 */
package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LiveData
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.api.BookJson
import com.miritro.buddhawajana.api.BookService
import com.miritro.buddhawajana.api.toEntity
import com.miritro.buddhawajana.entity.BookEntity
import io.reactivex.Observable

/**
 * The ebook server's credentials and the method that lists its books.
 */
const val BOOK_TOKEN = "buddhawajana"
const val BOOK_TOKEN_SECRET = "buddhawajana-secret"
const val BOOK_METHOD = "get_books"

class BookRepository(databaseProvider: AppDatabaseProvider) : Repository<BookEntity, BookJson>() {

    private var dao = databaseProvider.database.bookDao()
    private var allBooks: LiveData<List<BookEntity>> = dao.list()
    private val bookService by lazy { BookService.create() }

    override fun getItems() = allBooks

    /**
     * Sends the token, secret and method constants with every listing request.
     */
    override fun getItemsFromService(): Observable<List<BookJson>> =
            bookService.getAllBooks(BOOK_TOKEN, BOOK_TOKEN_SECRET, BOOK_METHOD)

    override fun getEntityId(entity: BookEntity) = entity.bookId

    override fun getJsonId(json: BookJson) = json.id

    override fun convertJsonToEntity(json: BookJson) = json.toEntity()

    override fun insert(entity: BookEntity) = write { dao.insert(entity) }

    override fun update(entity: BookEntity) = write { dao.update(entity) }

    override fun delete(entity: BookEntity) = write { dao.delete(entity) }

    fun updateProgress(requestId: Int, progress: Int) = write { dao.updateProgress(requestId, progress) }

    fun updateStatus(requestId: Int, status: Status) = write { dao.updateStatus(requestId, status.value) }

    /**
     * A changed book keeps the download state stored for it.
     */
    override fun shouldBeUpdated(entity: BookEntity, json: BookJson): Boolean {
        // Compares six fields. A change only in pages, producer, version, the updated flag or
        // addedAt leaves the stored row as it is.
        val book = json.toEntity()
        return if (book.title != entity.title || book.bookUrl != entity.bookUrl || book.coverUrl != entity.coverUrl
                || book.detail != entity.detail || book.position != entity.position || book.updatedAt != entity.updatedAt) {
            // Keeps the stored download state; otherwise the replacing row would fall back to
            // NONE, request id 0 and progress 0.
            update(book.apply {
                status = entity.status
                requestId = entity.requestId
                progress = entity.progress
            })
            true
        } else {
            false
        }
    }
}
