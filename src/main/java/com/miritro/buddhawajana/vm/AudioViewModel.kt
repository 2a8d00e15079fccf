/*
 * Scopes AudioRepository to the selected album and forwards reads, updates, refreshes and download
 * progress and status writes to it.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.entity.AudioEntity
import com.miritro.buddhawajana.repository.AudioRepository
import io.reactivex.disposables.Disposable

class AudioViewModel(private val audioRepository: AudioRepository) : ViewModel() {

    /**
     * Read only when getAllAudios or refresh is called, so a later change does not affect a list
     * already returned.
     */
    var selectedAlbumId: Long = 0

    fun getAllAudios(): LiveData<List<AudioEntity>> {
        audioRepository.setAlbumId(selectedAlbumId)
        return audioRepository.getItems()
    }


    fun update(entity: AudioEntity) = audioRepository.update(entity)

    fun refresh(owner: LifecycleOwner, onComplete: ()->Unit): Disposable {
        // The album id is applied again because the repository holds it as shared state that
        // another call may have changed.
        audioRepository.setAlbumId(selectedAlbumId)
        return audioRepository.refreshFromServer(owner, onComplete)
    }

    fun updateProgress(requestId: Int, progress: Int) {
        audioRepository.updateProgress(requestId, progress)
    }

    fun updateStatus(requestId: Int, status: Status) {
        audioRepository.updateStatus(requestId, status)
    }

}
