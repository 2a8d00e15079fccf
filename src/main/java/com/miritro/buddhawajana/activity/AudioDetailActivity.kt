/*
 * Hosts AudioDetailFragment on single-pane screens: it copies the album id and title from the
 * launching intent into the fragment's arguments and shows the title in the toolbar. The fragment
 * is added only on first creation, because after recreation the fragment manager restores it. Up
 * navigation goes back to AudioListActivity.
 */
package com.miritro.buddhawajana.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.miritro.buddhawajana.R
import kotlinx.android.synthetic.main.activity_audio_detail.*

class AudioDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_detail)
        setSupportActionBar(detail_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(AudioDetailFragment.ARG_TITLE)
        if (savedInstanceState == null) {
            val fragment = AudioDetailFragment()
            val arguments = Bundle()
            // A missing id extra becomes 0.
            arguments.putLong(AudioDetailFragment.ARG_ITEM_ID, intent.getLongExtra(AudioDetailFragment.ARG_ITEM_ID, 0))
            arguments.putString(AudioDetailFragment.ARG_TITLE, intent.getStringExtra(AudioDetailFragment.ARG_TITLE))
            fragment.arguments = arguments
            supportFragmentManager
                .beginTransaction()
                .add(R.id.audio_detail_container, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // navigateUpTo finishes this activity while returning to the list.
            navigateUpTo(Intent(this, AudioListActivity::class.java))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
