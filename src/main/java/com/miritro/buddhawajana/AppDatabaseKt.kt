@file:JvmName("AppDatabaseKt")

package com.miritro.buddhawajana

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

/**
 * Brings a version 2 database to version 3 by adding the category and stream columns to the video
 * table.
 */
val MIGRATION_2_3: Migration = object: Migration(2,3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE video ADD COLUMN category TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE video ADD COLUMN stream TEXT")
    }
}
