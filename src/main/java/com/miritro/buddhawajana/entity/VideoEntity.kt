/*
 * Defines the Room row for a video, linked to its category by a foreign key that deletes the video
 * along with its category. Besides catalog fields, each row holds download state: a fetch2 status
 * value, a request id and a progress, which VideoDao changes by request id. The getFile extension
 * maps a video to a file path. It uses external storage when StorageHelper reports it readable and
 * writable, and app-private storage otherwise.
 */
package com.miritro.buddhawajana.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import android.os.Environment
import com.miritro.buddhawajana.StorageHelper
import com.tonyodev.fetch2.Status
import java.io.File
import java.util.Date

/**
 * The category_id index lets cascade deletes find child videos without scanning the whole table.
 */
@Entity(
    tableName = "video",
    indices = [Index(value = ["video_id"]), Index(value = ["category_id"])],
    foreignKeys = [
        ForeignKey(
            entity = CategoryEntity::class,
            parentColumns = ["category_id"],
            childColumns = ["category_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class VideoEntity(
    @PrimaryKey @ColumnInfo(name = "video_id")
    var videoId: Long = 0L
) {

    @ColumnInfo(name = "category_id")
    var categoryId: Long = 0L

    /**
     * VideoDao filters on this text, not on categoryId, so the two must be kept consistent by
     * whoever writes the row.
     */
    @ColumnInfo(name = "category")
    var category: String = ""

    /**
     * While this is null, the row is left out of every VideoDao list query except the favorite
     * ones.
     */
    @ColumnInfo(name = "stream")
    var stream: String? = null

    @ColumnInfo(name = "title")
    lateinit var title: String

    /**
     * Must be non-null before getFile is called, since it is dereferenced with !!.
     */
    @ColumnInfo(name = "url")
    var url: String? = null

    @ColumnInfo(name = "mp3_url")
    var mp3Url: String? = null

    @ColumnInfo(name = "thumb_url")
    lateinit var thumbUrl: String

    @ColumnInfo(name = "position")
    var position: Int = 0

    @ColumnInfo(name = "favorite")
    var favorite: Boolean = false

    @ColumnInfo(name = "view_count")
    var viewCount: Long = 0L

    @ColumnInfo(name = "description")
    var description: String = ""

    @ColumnInfo(name = "updated_at")
    lateinit var updatedAt: Date

    @ColumnInfo(name = "status")
    var status: Int = Status.NONE.value

    /**
     * Stays 0 until a request is assigned.
     */
    @ColumnInfo(name = "request_id")
    var requestId: Int = 0

    @ColumnInfo(name = "progress")
    var progress: Int = 0

    @Ignore
    constructor() : this(0L)

}

// Local file for this video, named after the last path segment of its URL.
fun VideoEntity.getFile(context: Context): File {
    val baseDirectory = if (StorageHelper.isExternalStorageReadableAndWritable()) {
        Environment.getExternalStorageDirectory()
    } else {
        context.filesDir.absoluteFile
    }

    // File(parent, child) resolves the child under the parent even though it starts with a slash.
    val directory = File(baseDirectory, "/buddhawajana/videos/")

    if (!directory.exists()) {
        directory.mkdirs()
    }

    // The last segment is kept as is, query string included: "a/b/talk.mp4?x=1" gives
    // "talk.mp4?x=1". Two URLs ending in the same segment map to the same file.
    val pathName = this.url!!.split("/").last()
    return File(directory, pathName)
}
