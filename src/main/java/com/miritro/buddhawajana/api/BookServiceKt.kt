@file:JvmName("BookServiceKt")

package com.miritro.buddhawajana.api

import com.miritro.buddhawajana.entity.BookEntity
import java.text.SimpleDateFormat
import java.util.Locale

fun BookJson.toEntity(): BookEntity{
    val entity = BookEntity()
    entity.bookId = this.id
    entity.title = this.name
    entity.position = this.sort_order
    entity.pages = totalpage
    entity.detail = description

    var format = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    entity.addedAt = format.parse(date_added)

    format = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    // updatedAt also comes from date_added, since BookJson carries no update time.
    entity.updatedAt = format.parse(date_added)

    entity.bookUrl = file
    entity.coverUrl = cover
    // version keeps printed_date as unparsed text.
    entity.version = printed_date

    return entity
}
