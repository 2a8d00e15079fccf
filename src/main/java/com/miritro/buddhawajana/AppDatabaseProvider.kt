package com.miritro.buddhawajana

import android.arch.persistence.room.Room
import android.content.Context

/**
 * Opens the app's Room database file, bringing a version 2 file to version 3 with MIGRATION_2_3.
 */
class AppDatabaseProvider(context: Context) {
    val database: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "buddhawajana.db")
            .addMigrations(MIGRATION_2_3)
            .build()
}
