/*
 * Builds the stream address from the intent's "uri", using the host and rendition that the Prefs
 * indices pick, and plays it in a VideoView with a MediaController. The options menu holds one
 * item, which opens ServerDialogFragment. A positive answer calls play() again, and play() reads
 * Prefs afresh.
 */
package com.miritro.buddhawajana.activity

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.MediaController
import com.miritro.buddhawajana.Prefs
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.ResolutionType
import com.miritro.buddhawajana.ServerType
import com.miritro.buddhawajana.fragment.ServerDialogFragment
import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * Plays the stream given as extra "uri" from the server and at the resolution that Prefs hold;
 * the menu opens ServerDialogFragment to choose them.
 */
class LiveStreamActivity : AppCompatActivity(), ServerDialogFragment.ServerDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        setSupportActionBar(toolbar)
        videoView.setMediaController(MediaController(this))
        play()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // This is the only item, so onOptionsItemSelected opens the dialog for any selection.
        menu.add(R.string.select_server_and_resolution)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        ServerDialogFragment().show(supportFragmentManager, "server")
        return true
    }

    // The server picks the stream's host and the resolution its rendition.
    private fun play() {
        val prefs = Prefs(this)
        val uri = intent.getParcelableExtra<Uri>("uri")!!
        // serverSelection indexes server_hosts and resolutionSelection indexes
        // resolution_renditions; an index past an array's end throws.
        val host = resources.getStringArray(R.array.server_hosts)[prefs.serverSelection]
        val rendition = resources.getStringArray(R.array.resolution_renditions)[prefs.resolutionSelection]
        // Swaps the authority for the host and the path's last segment for the rendition, so a
        // path "/a/b/c" with rendition "r" becomes "/a/b/r". A path without "/" keeps all its
        // text, so "c" gives "c/r".
        videoView.setVideoURI(uri.buildUpon()
                .encodedAuthority(host)
                .encodedPath(uri.encodedPath!!.substringBeforeLast("/") + "/" + rendition)
                .build())
        videoView.start()
    }

    // The chosen types are ignored; play() reads Prefs, so it uses whatever Prefs hold when the
    // dialog answers.
    override fun onDialogPositiveClick(dialog: Dialog, serverType: ServerType, resolutionType: ResolutionType) = play()

    // Cancelling leaves the current stream playing.
    override fun onDialogNegativeClick(dialog: Dialog) {
    }
}
