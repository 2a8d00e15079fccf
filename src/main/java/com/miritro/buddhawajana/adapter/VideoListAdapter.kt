/*
 * Shows videos as rows with a title, a thumbnail and icons for favourite and downloaded state. Row
 * taps reach the given ItemClickListener through MyViewHolder, and stable row ids come from each
 * video's videoId.
 */
package com.miritro.buddhawajana.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tonyodev.fetch2.Status
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.entity.VideoEntity
import com.miritro.buddhawajana.inflate

class VideoListAdapter(private val clickListener: ItemClickListener) : MyListAdapter<VideoEntity>() {

    /**
     * Stable ids let RecyclerView match rows across data changes, so videoId values should be
     * distinct within the list.
     */
    init { setHasStableIds(true) }

    override fun getItemId(position: Int): Long {
        return entities!![position].videoId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder<VideoEntity> {
        val view = parent.inflate(R.layout.video_list_content)
        return ViewHolder(view, clickListener)
    }

    inner class ViewHolder(v: View, clickListener: ItemClickListener) :
            MyViewHolder<VideoEntity>(v, clickListener){

        override fun bindView(entity: VideoEntity) {
            // Stores the item so that a later tap on this row reports it.
            super.entity = entity
            val titleView = view.findViewById<TextView>(R.id.textVideoTitle)
            titleView.text = entity.title
            val favoriteView = view.findViewById<ImageView>(R.id.imageFavorite)
            favoriteView.visibility = if (entity.favorite) View.VISIBLE else View.GONE
            val storageView = view.findViewById<ImageView>(R.id.imageStorage)
            // The storage icon appears only when the stored status equals Fetch's COMPLETED value,
            // meaning the download finished.
            storageView.visibility =
                    if (entity.status == Status.COMPLETED.value) View.VISIBLE
                    else View.GONE

            // Glide loads the thumbnail asynchronously into the row's image view, with the request
            // tied to this view.
            Glide.with(view)
                    .load(entity.thumbUrl)
                    .into(view.findViewById<ImageView>(R.id.imageVideoThumb))

        }

    }

}
