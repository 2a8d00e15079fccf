@file:JvmName("AudioEntityKt")

package com.miritro.buddhawajana.entity

import android.content.Context
import com.miritro.buddhawajana.StorageHelper

fun AudioEntity.getFile(context: Context) = StorageHelper.getFile(context, "audios", url)
