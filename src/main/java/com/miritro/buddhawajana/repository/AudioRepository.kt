/*
 * Syncs one album's audio rows with the service and records download status and progress by Fetch
 * request id. albumId selects both the query and the service call, and it is stamped on each
 * entity built from json.
 */
package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LiveData
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.api.AlbumService
import com.miritro.buddhawajana.api.AudioJson
import com.miritro.buddhawajana.api.toEntity
import com.miritro.buddhawajana.entity.AudioEntity
import io.reactivex.Observable

/**
 * Serves the audio files of one album at a time, the one set by setAlbumId.
 */
class AudioRepository(databaseProvider: AppDatabaseProvider) : Repository<AudioEntity, AudioJson>() {

    private var dao = databaseProvider.database.audioDao()
    /**
     * Stays 0 until setAlbumId is called, so it must be set before items or a refresh are used.
     */
    private var albumId: Long = 0
    private val albumService by lazy { AlbumService.create() }

    fun setAlbumId(albumId: Long) {
        this.albumId = albumId
    }

    /**
     * Queries anew on each call with the current albumId, so a later setAlbumId affects only later
     * calls.
     */
    override fun getItems(): LiveData<List<AudioEntity>> = dao.list(albumId)

    override fun getItemsFromService(): Observable<List<AudioJson>> = albumService.getAllAudios(albumId)

    override fun getEntityId(entity: AudioEntity) = entity.audioId

    override fun getJsonId(json: AudioJson) = json.id

    /**
     * The json-built entity gets the current albumId, which the foreign key needs in order to
     * match an album row.
     */
    override fun convertJsonToEntity(json: AudioJson) = json.toEntity().apply { albumId = this@AudioRepository.albumId }

    override fun insert(entity: AudioEntity) = write { dao.insert(entity) }

    override fun update(entity: AudioEntity) = write { dao.update(entity) }

    override fun delete(entity: AudioEntity) = write { dao.delete(entity) }

    fun updateProgress(requestId: Int, progress: Int) = write { dao.updateProgress(requestId, progress) }

    fun updateStatus(requestId: Int, status: Status) = write { dao.updateStatus(requestId, status.value) }

    /**
     * A changed file keeps the download state stored for it.
     */
    override fun shouldBeUpdated(entity: AudioEntity, json: AudioJson): Boolean {
        // Goes through convertJsonToEntity so that the replacing row keeps the current albumId.
        val audio = convertJsonToEntity(json)
        // Only title, url and updated time are compared.
        return if (audio.title != entity.title || audio.url != entity.url || audio.updatedAt != entity.updatedAt) {
            // Without these copies, the replacing row would reset status, request id and progress
            // to their defaults.
            update(audio.apply {
                status = entity.status
                requestId = entity.requestId
                progress = entity.progress
            })
            true
        } else {
            false
        }
    }
}
