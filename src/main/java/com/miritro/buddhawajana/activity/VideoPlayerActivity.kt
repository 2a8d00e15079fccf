/*
 * Plays the intent's "uri" extra in a VideoView with MediaController controls, starting playback
 * at once in onCreate.
 */
package com.miritro.buddhawajana.activity

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController
import com.miritro.buddhawajana.R
import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * Plays extra "uri", a file or a URL.
 */
class VideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        setSupportActionBar(toolbar)
        videoView.setMediaController(MediaController(this))
        // The extra is passed on as it is; setVideoURI takes file and network URIs alike.
        videoView.setVideoURI(intent.getParcelableExtra<Uri>("uri"))
        videoView.start()
    }
}
