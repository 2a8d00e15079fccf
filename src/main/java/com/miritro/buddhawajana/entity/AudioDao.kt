/*
 * Room access to the audio table: one album's files as a live list, single-row writes, and status
 * and progress updates keyed by download request id.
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
interface AudioDao {

    /**
     * The rows of one album, by audio_id ascending.
     */
    @Query("SELECT * FROM audio WHERE album_id = :albumId ORDER BY audio_id")
    fun list(albumId: Long): LiveData<List<AudioEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AudioEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: AudioEntity)

    /**
     * Changes every row with this request_id, and rows still at the default 0 all match a
     * requestId of 0.
     */
    @Query("UPDATE audio SET status = :status WHERE request_id = :requestId")
    fun updateStatus(requestId: Int, status: Int)

    /**
     * Matches rows the same way as updateStatus, by request_id.
     */
    @Query("UPDATE audio SET progress = :progress WHERE request_id = :requestId")
    fun updateProgress(requestId: Int, progress: Int)

    @Delete
    fun delete(entity: AudioEntity)
}
