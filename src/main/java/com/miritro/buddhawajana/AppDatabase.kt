/*
 * Declares the Room database over five entity tables, with Converters registered for column types,
 * and gives one DAO accessor per table. The schema is at version 3; MIGRATION_2_3 upgrades a
 * version-2 database by adding two columns to the video table, and Room applies it only when it is
 * registered on the database builder.
 */
package com.miritro.buddhawajana

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import com.miritro.buddhawajana.entity.AlbumDao
import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.entity.AudioDao
import com.miritro.buddhawajana.entity.AudioEntity
import com.miritro.buddhawajana.entity.BookDao
import com.miritro.buddhawajana.entity.BookEntity
import com.miritro.buddhawajana.entity.CategoryDao
import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.entity.VideoDao
import com.miritro.buddhawajana.entity.VideoEntity

@Database(
    entities = [BookEntity::class, AlbumEntity::class, AudioEntity::class, CategoryEntity::class, VideoEntity::class],
    version = 3, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao
    abstract fun albumDao(): AlbumDao
    abstract fun audioDao(): AudioDao
    abstract fun categoryDao(): CategoryDao
    abstract fun videoDao(): VideoDao
}

val MIGRATION_2_3: Migration = object: Migration(2,3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL needs a DEFAULT so existing video rows get a value; every old row gets an empty
        // category.
        database.execSQL("ALTER TABLE video ADD COLUMN category TEXT NOT NULL DEFAULT ''")
        // stream is nullable, so old rows keep null here.
        database.execSQL("ALTER TABLE video ADD COLUMN stream TEXT")
    }
}
