/*
 * Keeps local video rows in step with the remote video service, scoped by the categoryId and
 * search fields that callers set before reading. getItems picks one of six DAO queries from those
 * two fields, and getItemsFromService picks the matching remote request. The id, conversion and
 * shouldBeUpdated overrides let the base Repository match remote JSON to stored entities. Each
 * write runs on the computation scheduler and returns nothing, so callers cannot wait for it.
 */
package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LiveData
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.api.VideoJson
import com.miritro.buddhawajana.api.VideoService
import com.miritro.buddhawajana.api.toEntity
import com.miritro.buddhawajana.entity.VideoEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoRepository(databaseProvider: AppDatabaseProvider):
        Repository<VideoEntity, VideoJson>() {

    //obtain the repository-specific dao from the app database object
    private var dao = databaseProvider.database.videoDao()

    /**
     * FAVORITE_CATEGORY_ID selects favorites, 0 selects every category, and any other value filters to
     * that category.
     */
    var categoryId: Long = 0

    /**
     * Blank means no text filter; VideoViewModel passes non-blank text already wrapped in % signs.
     */
    var search = ""

    /**
     * Built on first use, so no service is created until a remote request is made.
     */
    private val videoService by lazy { VideoService.create() }

    override fun getItems(): LiveData<List<VideoEntity>> {
        return if (categoryId == FAVORITE_CATEGORY_ID) {
            if (search.isBlank()) dao.listFavorite()
            else dao.listFavoriteWithQuery(search)
        } else if(categoryId == 0L) {
            if (search.isBlank()) dao.list()
            else dao.listWithQuery(search)
        } else {
            // The id is wrapped in # markers and % signs, so categoryId 5 gives the pattern %#5#%.
            if (search.isBlank()) dao.list("%#$categoryId#%")
            else dao.list("%#$categoryId#%", search)
        }
    }

    override fun getItemsFromService(): Observable<List<VideoJson>> {
        return if (categoryId == FAVORITE_CATEGORY_ID) {
            // Favorites are not requested from the service: a single empty list is emitted and the
            // stream completes.
            Observable.fromArray(arrayListOf<VideoJson>())
        } else if(categoryId == 0L) {
            // Category 0 is sent as "all"; any other id is sent as its decimal string.
            videoService.getAllVideos("all")
        } else {
            videoService.getAllVideos(categoryId.toString())
        }
    }

    override fun getEntityId(entity: VideoEntity) = entity.videoId

    override fun getJsonId(json: VideoJson) = json.videoid

    override fun convertJsonToEntity(json: VideoJson): VideoEntity {
        // Stamps the current categoryId on the entity, so each row records the category it was
        // fetched under.
        return json.toEntity().apply { this.categoryId = this@VideoRepository.categoryId }
    }

    override fun insert(entity: VideoEntity) {
        // The DAO call runs off the main thread, and the empty subscribe gives the caller no
        // completion signal; the four write methods below follow the same pattern.
        Completable.fromAction { dao.insert(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    override fun delete(entity: VideoEntity) {
        Completable.fromAction {dao.delete(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    override fun update(entity: VideoEntity) {
        Completable.fromAction { dao.update(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    /**
     * Rows are addressed by download request id, not by video id.
     */
    fun updateProgress(requestId: Int, progress: Int) {
        Completable.fromAction { dao.updateProgress(requestId, progress) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    fun updateStatus(requestId: Int, status: Status) {
        Completable.fromAction { dao.updateStatus(requestId, status.value) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }


    /**
     * Returns false when all five compared fields match; otherwise it queues an update with an
     * entity rebuilt from the JSON and the current categoryId, then returns true.
     */
    override fun shouldBeUpdated(entity: VideoEntity, json: VideoJson): Boolean {
        if(entity.description == json.description
                && entity.category == json.category
                && entity.stream == json.scripting_code
                && entity.title == json.title
                && entity.viewCount == json.views) {
            return false
        } else {
            update(json.toEntity().apply { this.categoryId = this@VideoRepository.categoryId })
            return true
        }
    }

    /**
     * True only for the favorites view, whose remote list is always empty.
     */
    override fun skipDeleting(): Boolean {
        return categoryId == FAVORITE_CATEGORY_ID
    }

}
