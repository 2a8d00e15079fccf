/*
 * Syncs the album table with the service through the Repository base, which matches stored rows
 * and service items by id. Each write runs through write() off the main thread. The list LiveData
 * is built once, and the service client is built on first use.
 */
package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LiveData
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.api.AlbumJson
import com.miritro.buddhawajana.api.AlbumService
import com.miritro.buddhawajana.api.toEntity
import com.miritro.buddhawajana.entity.AlbumEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlbumRepository(databaseProvider: AppDatabaseProvider) : Repository<AlbumEntity, AlbumJson>() {

    private var dao = databaseProvider.database.albumDao()
    /**
     * One LiveData for the repository's life, so every caller of items observes the same query.
     */
    private var allAlbums: LiveData<List<AlbumEntity>> = dao.list()
    private val albumService by lazy { AlbumService.create() }

    override fun getItems() = allAlbums

    override fun getItemsFromService(): Observable<List<AlbumJson>> = albumService.getAllAlbums()

    override fun getEntityId(entity: AlbumEntity) = entity.albumId

    override fun getJsonId(json: AlbumJson) = json.id

    override fun convertJsonToEntity(json: AlbumJson) = json.toEntity()

    override fun insert(entity: AlbumEntity) = write { dao.insert(entity) }

    override fun update(entity: AlbumEntity) = write { dao.update(entity) }

    override fun delete(entity: AlbumEntity) = write { dao.delete(entity) }

    /**
     * Builds the entity from json and compares title, cover, view count and updated time; any
     * difference replaces the stored row with the json's version. For example, a viewCount change
     * from 10 to 11 alone still rewrites the row and returns true.
     */
    override fun shouldBeUpdated(entity: AlbumEntity, json: AlbumJson): Boolean {
        val album = json.toEntity()
        return if (album.title != entity.title || album.coverUrl != entity.coverUrl
                || album.viewCount != entity.viewCount || album.updatedAt != entity.updatedAt) {
            update(album)
            true
        } else {
            false
        }
    }
}

/**
 * Runs a Room write on a computation thread, off the main thread.
 */
internal fun write(action: () -> Unit) {
    // The call returns before the write runs, and the caller gets neither a result nor an error.
    Completable.fromAction(action)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
}
