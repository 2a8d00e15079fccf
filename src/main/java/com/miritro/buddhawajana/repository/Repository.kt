package com.miritro.buddhawajana.repository

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import com.miritro.buddhawajana.observeOnce
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the stored rows of entity E in step with the service's items J.
 */
abstract class Repository<E, J> {

    val items: LiveData<List<E>>
        @JvmName("items") get() = getItems()

    abstract fun getItems(): LiveData<List<E>>
    abstract fun getItemsFromService(): Observable<List<J>>
    abstract fun getEntityId(entity: E): Long
    abstract fun getJsonId(json: J): Long
    abstract fun convertJsonToEntity(json: J): E
    abstract fun insert(entity: E)
    abstract fun update(entity: E)
    abstract fun delete(entity: E)

    /**
     * Updates the stored entity when the json differs from it, and tells whether it did.
     */
    abstract fun shouldBeUpdated(entity: E, json: J): Boolean

    open fun skipDeleteEntity(entity: E) = false

    open fun skipDeleting() = false

    /**
     * Fetches the service's items off the main thread, then inserts the new ones, lets
     * shouldBeUpdated update the changed ones and deletes the rows the service no longer lists.
     * onComplete runs on the main thread after success and after failure alike.
     */
    fun refreshFromServer(owner: LifecycleOwner, onComplete: () -> Unit): Disposable {
        return getItemsFromService()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ jsons ->
                    items.observeOnce(owner, Observer { entities ->
                        try {
                            sync(entities ?: listOf(), jsons)
                        } finally {
                            onComplete()
                        }
                    })
                }, { onComplete() })
    }

    private fun sync(entities: List<E>, jsons: List<J>) {
        val stored = entities.associateBy { getEntityId(it) }
        val listed = jsons.map { getJsonId(it) }.toSet()
        for (json in jsons) {
            val entity = stored[getJsonId(json)]
            if (entity == null) insert(convertJsonToEntity(json)) else shouldBeUpdated(entity, json)
        }
        if (!skipDeleting()) {
            entities.filter { getEntityId(it) !in listed && !skipDeleteEntity(it) }.forEach { delete(it) }
        }
    }
}
