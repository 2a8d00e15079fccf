/*
 * Plays one local audio file whose path comes in the "file" extra, through a one-item jcplayer
 * playlist started right away; the player is killed in onDestroy.
 */
package com.miritro.buddhawajana.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.example.jean.jcplayer.JcAudio
import com.miritro.buddhawajana.R
import kotlinx.android.synthetic.main.activity_audio_player.*

class AudioPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_player)
        val extras = intent.extras
        // Missing extras or a missing or non-String "file" value throws here.
        val file = extras!!.get("file") as String

        val jcAudios: MutableList<JcAudio> = mutableListOf()
        jcAudios.add(JcAudio.createFromFilePath(file))

        jcplayer.initPlaylist(jcAudios)
        jcplayer.playAudio(jcAudios[0])
    }

    override fun onDestroy() {
        super.onDestroy()
        jcplayer.kill()
    }
}
