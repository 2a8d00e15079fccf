/*
 * Keeps categories in sync between a local database and a remote video service by filling in the
 * category-specific hooks of the generic Repository base class. Reads come from one LiveData list
 * taken from the dao at construction. Writes run the dao call on the computation scheduler and
 * come back on the main thread. A reserved favorite category is created locally and marked to be
 * skipped on delete.
 */
package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.Log
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.api.CategoryJson
import com.miritro.buddhawajana.api.VideoService
import com.miritro.buddhawajana.api.toEntity
import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.observeOnce
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reserved id for the locally created favorite category; skipDeleteEntity and insertFavorite both
 * match on it.
 */
const val FAVORITE_CATEGORY_ID = Long.MAX_VALUE

class CategoryRepository(databaseProvider: AppDatabaseProvider) : Repository<CategoryEntity, CategoryJson>() {

    private var dao = databaseProvider.database.categoryDao()
    /**
     * Fetched once at construction, so every getItems call returns this same LiveData.
     */
    private var allCategories: LiveData<List<CategoryEntity>> = dao.list()
    /**
     * Lazy, so the service client is only built on the first remote fetch.
     */
    private val videoService by lazy { VideoService.create() }

    override fun getItems(): LiveData<List<CategoryEntity>> {
        return allCategories
    }

    override fun getItemsFromService(): Observable<List<CategoryJson>> {
        return videoService.getAllCategories()
    }

    override fun getEntityId(entity: CategoryEntity): Long {
        return entity.categoryId
    }

    override fun getJsonId(json: CategoryJson): Long {
        return json.category_id
    }

    override fun convertJsonToEntity(json: CategoryJson): CategoryEntity {
        return json.toEntity()
    }

    override fun insert(entity: CategoryEntity) {
        // Fire-and-forget: the dao call runs off the main thread, and no caller learns when it
        // finishes.
        Completable.fromAction { dao.insert(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    /**
     * onComplete runs on success and on error alike, so callers go on even if the insert failed.
     */
    fun insert(entity: CategoryEntity, onComplete: () -> Unit) {
        Completable.fromAction { dao.insert(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onComplete() }, { onComplete() })
    }

    override fun update(entity: CategoryEntity) {
        Completable.fromAction { dao.update(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    override fun delete(entity: CategoryEntity) {
        Completable.fromAction { dao.delete(entity) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    override fun skipDeleteEntity(entity: CategoryEntity): Boolean {
        return entity.categoryId == FAVORITE_CATEGORY_ID
    }

    override fun shouldBeUpdated(entity: CategoryEntity, json: CategoryJson): Boolean {
        // Parsing throws if date_added does not match this pattern.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(json.date_added)
        // Only a strictly newer remote date counts: a remote time one hour after the stored
        // addedAt stores the converted json and returns true, while an equal time returns false.
        return if (date.after(entity.addedAt)) {
            update(json.toEntity())
            true
        } else {
            false
        }
    }

    // Creates the local favorite category once if it is not stored yet
    fun insertFavorite(owner: LifecycleOwner, onComplete: () -> Unit) {
        items.observeOnce(owner, Observer { categories ->
            val favoriteCategory = categories?.singleOrNull { it.categoryId == FAVORITE_CATEGORY_ID }
            if (favoriteCategory == null) {
                Log.d("INSERT", "FAVORITE")
                val category = CategoryEntity(FAVORITE_CATEGORY_ID).apply {
                    position = -1
                    detail = ""
                    // The owner must also be a Context, or this cast throws.
                    title = (owner as Context).getString(R.string.favorite)
                    addedAt = Date()
                }
                insert(category) {
                    onComplete()
                }
            } else {
                onComplete()
            }
        })
    }
}
