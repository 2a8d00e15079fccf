package com.miritro.buddhawajana

import android.content.Context
import android.os.Environment
import java.io.File

object StorageHelper {
    fun isExternalStorageReadableAndWritable() =
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * The local file in /buddhawajana/[folder]/ named after the last path segment of [url], on
     * external storage when it is mounted, else in the app's files.
     */
    fun getFile(context: Context, folder: String, url: String): File {
        val baseDirectory = if (isExternalStorageReadableAndWritable()) {
            Environment.getExternalStorageDirectory()
        } else {
            context.filesDir.absoluteFile
        }
        val directory = File(baseDirectory, "/buddhawajana/$folder/")
        directory.mkdirs()
        return File(directory, url.split("/").last())
    }
}
