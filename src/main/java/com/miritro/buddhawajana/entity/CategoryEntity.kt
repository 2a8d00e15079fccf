/*
 * Defines the Room row for the category table, keyed by a caller-supplied category_id that video
 * rows reference, so deleting a category also deletes its videos.
 */
package com.miritro.buddhawajana.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import java.util.Date

@Entity(tableName = "category")
data class CategoryEntity(
    @PrimaryKey @ColumnInfo(name = "category_id")
    var categoryId: Long = 0L
) {

    @ColumnInfo(name = "position")
    var position: Int = 0

    /**
     * Each lateinit field must be assigned before the entity is inserted or read from Kotlin, or
     * the access throws.
     */
    @ColumnInfo(name = "title")
    lateinit var title: String

    @ColumnInfo(name = "detail")
    lateinit var detail: String

    @ColumnInfo(name = "added_at")
    lateinit var addedAt: Date

    @Ignore
    constructor() : this(0L)
}
