/*
 * Room data-access interface for the video table, pairing observable LiveData reads with writes.
 * Reads filter on stream, category text, title or favorite. Status and progress can be changed by
 * request_id without loading the row first.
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
interface VideoDao {

    /**
     * The LiveData emits null while no row has this id.
     */
    @Query("SELECT * FROM video WHERE video_id = :videoId")
    fun get(videoId: Long): LiveData<VideoEntity?>

    @Query("SELECT * FROM video WHERE request_id = :requestId")
    fun getByRequestId(requestId: Int): LiveData<VideoEntity?>

    /**
     * Rows with a null stream are hidden. The newest updated_at comes first, and ties are ordered
     * by position ascending.
     */
    @Query("SELECT * FROM video WHERE stream IS NOT NULL ORDER BY updated_at DESC, position")
    fun list(): LiveData<List<VideoEntity>>

    /**
     * The category text is matched with LIKE, so the caller adds any wildcards. Without them it
     * matches one category, ignoring ASCII case.
     */
    @Query("SELECT * FROM video WHERE stream IS NOT NULL AND category LIKE :category ORDER BY updated_at DESC, position")
    fun list(category: String): LiveData<List<VideoEntity>>

    /**
     * To match a substring, wrap the term in percent signs, e.g. "%dhamma%"; a bare term matches
     * only whole titles.
     */
    @Query("SELECT * FROM video WHERE stream IS NOT NULL AND title LIKE :search ORDER BY updated_at DESC, position")
    fun listWithQuery(search: String): LiveData<List<VideoEntity>>

    @Query("SELECT * FROM video WHERE stream IS NOT NULL AND title LIKE :search AND category LIKE :category ORDER BY updated_at DESC, position")
    fun list(category: String, search: String): LiveData<List<VideoEntity>>

    /**
     * Unlike list, the favorite queries keep rows whose stream is null and use no position
     * tiebreak.
     */
    @Query("SELECT * FROM video WHERE favorite = 1 ORDER BY updated_at DESC")
    fun listFavorite(): LiveData<List<VideoEntity>>

    @Query("SELECT * FROM video WHERE favorite = 1 AND title LIKE :search ORDER BY updated_at DESC")
    fun listFavoriteWithQuery(search: String): LiveData<List<VideoEntity>>

    /**
     * Inserting an existing video_id replaces the whole row, including its status, request_id and
     * progress.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: VideoEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: VideoEntity)

    /**
     * Every row sharing the request_id is changed. Rows never given one hold 0, so a call with 0
     * reaches all of them.
     */
    @Query("UPDATE video SET status = :status WHERE request_id = :requestId")
    fun updateStatus(requestId: Int, status: Int)

    @Query("UPDATE video SET progress = :progress WHERE request_id = :requestId")
    fun updateProgress(requestId: Int, progress: Int)

    @Delete
    fun delete(entity: VideoEntity)

}
