@file:JvmName("AlbumServiceKt")

package com.miritro.buddhawajana.api

import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.entity.AudioEntity
import java.text.SimpleDateFormat
import java.util.Locale

fun AlbumJson.toEntity(): AlbumEntity {
    val entity = AlbumEntity()
    entity.albumId = this.id
    entity.title = this.album_name
    entity.coverUrl = album_cover
    entity.viewCount = count

    // SimpleDateFormat is not thread-safe, so each call builds its own, and parse throws
    // ParseException on text it cannot read.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    entity.updatedAt = format.parse(updated)
    return entity
}

fun AudioJson.toEntity(): AudioEntity{
    val entity = AudioEntity()
    entity.audioId = this.id
    entity.title = this.name
    entity.url = this.file_url

    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    // An empty updated falls back to created.
    entity.updatedAt = format.parse(if (updated != "" ) updated else created)
    return entity
}
