/*
 * Exposes the album list from AlbumRepository and forwards refresh requests to it; allAlbums is
 * fetched once, when the ViewModel is created.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.repository.AlbumRepository

class AlbumViewModel(private val albumRepository: AlbumRepository) : ViewModel() {

    val allAlbums: LiveData<List<AlbumEntity>> = albumRepository.getItems()

    fun refresh(owner: LifecycleOwner, onComplete: ()->Unit) = albumRepository.refreshFromServer(owner, onComplete)

}
