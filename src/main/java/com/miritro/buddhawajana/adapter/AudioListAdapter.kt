/*
 * Binds audio rows of list_content with their title and download state. statusText turns the
 * stored Fetch status and progress into the row's text, and BookListAdapter uses it too.
 */
package com.miritro.buddhawajana.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.entity.AudioEntity
import com.miritro.buddhawajana.inflate

class AudioListAdapter(private val clickListener: ItemClickListener) : MyListAdapter<AudioEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder<AudioEntity> =
            ViewHolder(parent.inflate(R.layout.list_content), clickListener)

    inner class ViewHolder(v: View, clickListener: ItemClickListener) : MyViewHolder<AudioEntity>(v, clickListener) {

        override fun bindView(entity: AudioEntity) {
            super.entity = entity
            // The shared list_content layout has a cover image, which audio rows hide on every
            // bind.
            view.findViewById<View>(R.id.imageCover).visibility = View.GONE
            view.findViewById<TextView>(R.id.textTitle).text = entity.title
            view.findViewById<TextView>(R.id.textStatus).text = statusText(view, entity.status, entity.progress)
        }
    }
}

/**
 * The download state of a row: its status, with the progress while it is not completed.
 */
fun statusText(view: View, status: Int, progress: Int): String {
    // status must equal the value of exactly one Status; otherwise single throws.
    val name = Status.values().single { it.value == status }
    // NONE gives an empty string and COMPLETED gives the downloaded string. Any other status gives
    // its lower-case name and the progress, so PAUSED at 42 gives "paused 42%".
    return when (name) {
        Status.NONE -> ""
        Status.COMPLETED -> view.context.getString(R.string.downloaded)
        else -> "${name.name.toLowerCase()} $progress%"
    }
}
