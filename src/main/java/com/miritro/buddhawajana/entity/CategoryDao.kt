/*
 * Room access to the category table: the live list ordered by position, and single-row writes.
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
interface CategoryDao {

    @Query("SELECT * FROM category ORDER BY position")
    fun list(): LiveData<List<CategoryEntity>>

    /**
     * REPLACE makes an insert with an existing key overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: CategoryEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: CategoryEntity)

    @Delete
    fun delete(entity: CategoryEntity)
}
