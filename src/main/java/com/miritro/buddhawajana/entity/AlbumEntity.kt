/*
 * Room row of the album table, keyed by album_id.
 */
package com.miritro.buddhawajana.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import java.util.Date

@Entity(tableName = "album")
data class AlbumEntity(
    @PrimaryKey @ColumnInfo(name = "album_id")
    var albumId: Long = 0L
) {

    /**
     * lateinit fields throw if they are read before being set, so a row must get its title,
     * cover_url and updated_at before use.
     */
    @ColumnInfo(name = "title")
    lateinit var title: String

    @ColumnInfo(name = "cover_url")
    lateinit var coverUrl: String

    @ColumnInfo(name = "view_count")
    var viewCount: Long = 0L

    @ColumnInfo(name = "updated_at")
    lateinit var updatedAt: Date

    /**
     * Room ignores this no-argument constructor and builds rows with the primary constructor.
     */
    @Ignore
    constructor() : this(0L)
}
