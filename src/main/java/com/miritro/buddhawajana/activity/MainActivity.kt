package com.miritro.buddhawajana.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.api.YoutubeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

/**
 * The launcher: books, audio albums, video categories and the live broadcast.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        buttonBooks.setOnClickListener { startActivity(intentFor<BookActivity>()) }
        buttonAudio.setOnClickListener { startActivity(intentFor<AudioListActivity>()) }
        buttonVideos.setOnClickListener { startActivity(intentFor<CategoryActivity>()) }
        buttonLive.setOnClickListener { openLive() }
    }

    // Asks the live server for the broadcast and opens its link, or says that it can't be reached.
    private fun openLive() {
        YoutubeService.create().get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.link))) },
                        { toast(getString(R.string.live_unavailable)) })
    }
}
