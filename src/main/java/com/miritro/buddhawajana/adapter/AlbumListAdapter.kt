/*
 * Binds album rows of list_content, showing each album's title and cover, and passes the click
 * listener given by the owner on to each holder.
 */
package com.miritro.buddhawajana.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.entity.AlbumEntity
import com.miritro.buddhawajana.inflate

class AlbumListAdapter(private val clickListener: ItemClickListener) : MyListAdapter<AlbumEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder<AlbumEntity> =
            ViewHolder(parent.inflate(R.layout.list_content), clickListener)

    inner class ViewHolder(v: View, clickListener: ItemClickListener) : MyViewHolder<AlbumEntity>(v, clickListener) {

        override fun bindView(entity: AlbumEntity) {
            // Stores the bound album in the holder's inherited entity before filling the views.
            super.entity = entity
            view.findViewById<TextView>(R.id.textTitle).text = entity.title
            // Glide ties the load to the row's view, so this request replaces the old request of a
            // recycled row.
            Glide.with(view).load(entity.coverUrl).into(view.findViewById<ImageView>(R.id.imageCover))
        }
    }
}
