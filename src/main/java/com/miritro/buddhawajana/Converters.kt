/*
 * Lets Room store Date fields as Long epoch-millisecond timestamps and read them back, passing
 * null through both ways.
 */
package com.miritro.buddhawajana

import android.arch.persistence.room.TypeConverter
import java.util.Date
import kotlin.jvm.JvmStatic

object Converters {
    @TypeConverter
    @JvmStatic
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    @JvmStatic
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
