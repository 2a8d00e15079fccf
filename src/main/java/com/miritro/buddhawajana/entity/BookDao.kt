/*
 * Room access to the book table: lookups by book id or download request id, the list by
 * order_number, single-row writes, and status and progress updates by request id.
 */
package com.miritro.buddhawajana.entity

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface BookDao {

    @Query("SELECT * from book WHERE book_id = :bookId")
    fun get(bookId: Long): LiveData<BookEntity>

    /**
     * A live result for the book holding this download request id.
     */
    @Query("SELECT * from book WHERE request_id = :requestId")
    fun getByRequestId(requestId: Int): LiveData<BookEntity>

    /**
     * order_number is the column behind BookEntity.position.
     */
    @Query("SELECT * from book ORDER BY order_number")
    fun list(): LiveData<List<BookEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(book: BookEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(book: BookEntity)

    /**
     * Updates every row with this request_id, and books never downloaded share the default 0.
     */
    @Query("UPDATE book SET progress = :progress WHERE request_id = :requestId")
    fun updateProgress(requestId: Int, progress: Int)

    @Query("UPDATE book SET status = :status WHERE request_id = :requestId")
    fun updateStatus(requestId: Int, status: Int)

    @Delete
    fun delete(book: BookEntity)
}
