// Stand-in for JcPlayer (com.example.jean.jcplayer): JcAudio items and JcPlayerView, a view that
// plays a playlist from the chosen item on through android.media.MediaPlayer and shows the title
// that it plays.
package com.example.jean.jcplayer

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

class JcAudio(val title: String, val path: String) {
    companion object {
        fun createFromFilePath(path: String) = JcAudio(File(path).name, path)
        fun createFromFilePath(title: String, path: String) = JcAudio(title, path)
        fun createFromURL(title: String, url: String) = JcAudio(title, url)
    }
}

class JcPlayerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private var playlist: List<JcAudio> = listOf()
    private var player: MediaPlayer? = null

    init {
        addView(titleView)
    }

    fun initPlaylist(list: List<JcAudio>) {
        playlist = list
    }

    fun playAudio(audio: JcAudio) {
        kill()
        titleView.text = audio.title
        player = MediaPlayer().apply {
            setDataSource(audio.path)
            setOnPreparedListener { it.start() }
            // the playlist goes on with the next item
            setOnCompletionListener { playlist.getOrNull(playlist.indexOf(audio) + 1)?.let { next -> playAudio(next) } }
            prepareAsync()
        }
    }

    fun kill() {
        player?.release()
        player = null
    }
}
