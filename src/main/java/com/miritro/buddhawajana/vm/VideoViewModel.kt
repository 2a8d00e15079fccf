/*
 * Scopes VideoRepository to a category and search text, runs the query again each time the text
 * changes, and forwards updates, refreshes and download progress writes.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.entity.VideoEntity
import com.miritro.buddhawajana.repository.VideoRepository
import io.reactivex.disposables.Disposable

class VideoViewModel(private val videoRepository: VideoRepository) : ViewModel() {

    var selectedCategoryId: Long = 0

    var query: MutableLiveData<String> = MutableLiveData()

    /**
     * Blank text is stored as is, so the repository applies no text filter; other text is wrapped
     * in % wildcards, so "sutta" becomes "%sutta%".
     */
    fun setQuery(text: String) {
        if(text.isBlank()) {
            this.query.value = text
        } else {
            this.query.value = "%"+text+"%"
        }
    }

    /**
     * The category is fixed at call time. Each new query value sets the repository's search before
     * getItems is called, and nothing is emitted until setQuery has been called once.
     */
    fun getVideosSearchBy(): LiveData<List<VideoEntity>> {
        videoRepository.categoryId = selectedCategoryId
        return Transformations.switchMap(query) {
            videoRepository.search = it
            videoRepository.getItems()
        }
    }


    fun update(entity: VideoEntity) = videoRepository.update(entity)

    fun refresh(owner: LifecycleOwner, onComplete: ()->Unit): Disposable {
        videoRepository.categoryId = selectedCategoryId
        return videoRepository.refreshFromServer(owner, onComplete)
    }

    fun updateProgress(requestId: Int, progress: Int) {
        videoRepository.updateProgress(requestId, progress)
    }

    fun updateStatus(requestId: Int, status: Status) {
        videoRepository.updateStatus(requestId, status)
    }

}
