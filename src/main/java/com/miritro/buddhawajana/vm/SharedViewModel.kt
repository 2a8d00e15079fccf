/*
 * Holds the selected album id as LiveData, so screens that share this ViewModel observe the same
 * selection.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    var selectedAlbumId = MutableLiveData<Long>()

    fun selectAlbumId(albumId: Long) {
        selectedAlbumId.value = albumId
    }
}
