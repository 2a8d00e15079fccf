/*
 * Room row of the audio table for one file of an album, with the Fetch download state kept beside
 * the service fields. getFile maps a row to its place on storage.
 */
package com.miritro.buddhawajana.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import com.miritro.buddhawajana.StorageHelper
import com.tonyodev.fetch2.Status
import java.util.Date

/**
 * Deleting an album deletes its audio files.
 */
@Entity(
    tableName = "audio",
    indices = [Index(value = ["album_id"])],
    foreignKeys = [
        ForeignKey(
            entity = AlbumEntity::class,
            parentColumns = ["album_id"],
            childColumns = ["album_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class AudioEntity(
    @PrimaryKey @ColumnInfo(name = "audio_id")
    var audioId: Long = 0L
) {

    @ColumnInfo(name = "album_id")
    var albumId: Long = 0L

    @ColumnInfo(name = "title")
    lateinit var title: String

    @ColumnInfo(name = "url")
    lateinit var url: String

    @ColumnInfo(name = "updated_at")
    lateinit var updatedAt: Date

    /**
     * Starts as NONE, which statusText shows as an empty string.
     */
    @ColumnInfo(name = "status")
    var status: Int = Status.NONE.value

    /**
     * Stays 0 until a download is assigned; status and progress updates find the row by this id.
     */
    @ColumnInfo(name = "request_id")
    var requestId: Int = 0

    @ColumnInfo(name = "progress")
    var progress: Int = 0

    @Ignore
    constructor() : this(0L)
}

/**
 * The name comes from the url's last segment, so a url ending "/talks/t1.mp3" maps to
 * buddhawajana/audios/t1.mp3 under the storage root. The folder is created on each call.
 */
fun AudioEntity.getFile(context: Context) = StorageHelper.getFile(context, "audios", url)
