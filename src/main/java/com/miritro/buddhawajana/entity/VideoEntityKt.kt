@file:JvmName("VideoEntityKt")

package com.miritro.buddhawajana.entity

import android.content.Context
import android.os.Environment
import com.miritro.buddhawajana.StorageHelper
import java.io.File

// Local file for this video, named after the last path segment of its URL.
fun VideoEntity.getFile(context: Context): File {
    val baseDirectory = if (StorageHelper.isExternalStorageReadableAndWritable()) {
        Environment.getExternalStorageDirectory()
    } else {
        context.filesDir.absoluteFile
    }

    val directory = File(baseDirectory, "/buddhawajana/videos/")

    if (!directory.exists()) {
        directory.mkdirs()
    }

    // Throws if url is null. For example, ".../v/b.mp4" gives "b.mp4".
    val pathName = this.url!!.split("/").last()
    return File(directory, pathName)
}
