/*
 * Exposes the book list from BookRepository and forwards refreshes, entity updates and download
 * progress and status changes to it.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.entity.BookEntity
import com.miritro.buddhawajana.repository.BookRepository

class BookViewModel(private val bookRepository: BookRepository) : ViewModel() {

    /**
     * Fetched once when the ViewModel is built, so every observer shares the same LiveData.
     */
    val allBooks: LiveData<List<BookEntity>> = bookRepository.getItems()

    fun update(bookEntity: BookEntity) {
        bookRepository.update(bookEntity)
    }

    fun refresh(owner: LifecycleOwner, onComplete: ()->Unit) = bookRepository.refreshFromServer(owner, onComplete)

    /**
     * Progress and status are keyed by download request id.
     */
    fun updateProgress(requestId: Int, progress: Int) {
        bookRepository.updateProgress(requestId, progress)
    }

    fun updateStatus(requestId: Int, status: Status) {
        bookRepository.updateStatus(requestId, status)
    }
}
