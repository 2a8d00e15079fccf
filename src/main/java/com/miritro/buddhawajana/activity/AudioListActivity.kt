/*
 * Shows the album list from AlbumViewModel and reloads it through the view model on creation and
 * on each fab tap, disabling the fab and showing an indefinite snackbar until the refresh callback
 * runs. The layout chooses the mode: when it contains audio_detail_container, tapping an album
 * replaces the detail fragment in place; otherwise it starts AudioDetailActivity with the album's
 * id and title. The list itself updates from the observed allAlbums LiveData, not from the refresh
 * callback.
 */
package com.miritro.buddhawajana.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.adapter.AlbumListAdapter
import com.miritro.buddhawajana.adapter.ItemClickListener
import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.vm.AlbumViewModel
import kotlinx.android.synthetic.main.activity_audio_list.*
import org.koin.android.architecture.ext.viewModel

class AudioListActivity : AppCompatActivity(),
    ItemClickListener {

    private val model: AlbumViewModel by viewModel()
    private var twoPane = false
    private var adapter = AlbumListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_list)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = getDrawable(R.drawable.ic_logo)

        audio_list.adapter = adapter

        audio_list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        model.allAlbums.observe(this, Observer { entities ->
            adapter.setEntities(entities)
        })

        fab.setOnClickListener { view -> refresh(view, null) }

        if (audio_detail_container != null) {
            twoPane = true
            // Once loading ends, the first row is clicked so the pane shows the first album; if
            // that row has no view holder yet, nothing is selected.
            refresh(fab, {
                audio_list.findViewHolderForAdapterPosition(0)?.itemView?.performClick()
            })
        } else {
            refresh(fab, null)
        }
    }

    private fun refresh(view: View, onComplete: (() -> Unit)?) {
        // Keeps taps from starting overlapping refreshes until the callback enables the fab again.
        fab.isEnabled = false
        val snackbar = Snackbar.make(
            view, "Loading...", Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction("Action", null).show()
        model.refresh(this, {
            fab.isEnabled = true
            snackbar.dismiss()
            onComplete?.invoke()
        })
    }

    override fun onItemClick(view: View, position: Int, any: Any?) {
        // The cast throws if the adapter passes anything but an AlbumEntity.
        val item = any as AlbumEntity
        if (twoPane) {
            val fragment = AudioDetailFragment()
            val arguments = Bundle()
            // No title argument here; the title goes to this activity's toolbar below instead.
            arguments.putLong(AudioDetailFragment.ARG_ITEM_ID, item.albumId)
            fragment.arguments = arguments
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.audio_detail_container, fragment)
                .commit()
            supportActionBar?.title = item.title
        } else {
            val intent = Intent(view.context, AudioDetailActivity::class.java).apply {
                putExtra(AudioDetailFragment.ARG_ITEM_ID, item.albumId)
                putExtra(AudioDetailFragment.ARG_TITLE, item.title)
            }
            view.context.startActivity(intent)
        }

    }
}
