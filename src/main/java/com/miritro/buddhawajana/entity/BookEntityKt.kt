@file:JvmName("BookEntityKt")

package com.miritro.buddhawajana.entity

import android.content.Context
import com.miritro.buddhawajana.StorageHelper

fun BookEntity.getFile(context: Context) = StorageHelper.getFile(context, "books", bookUrl)
