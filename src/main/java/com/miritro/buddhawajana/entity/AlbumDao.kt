/*
 * Room access to the album table, with a live list and single-row writes.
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
interface AlbumDao {

    /**
     * Newest updated_at first; Room emits the list again after each write to the table.
     */
    @Query("SELECT * FROM album ORDER BY updated_at DESC")
    fun list(): LiveData<List<AlbumEntity>>

    /**
     * An album whose album_id already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AlbumEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: AlbumEntity)

    @Delete
    fun delete(entity: AlbumEntity)
}
