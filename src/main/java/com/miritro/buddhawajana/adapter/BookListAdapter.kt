/*
 * Binds book rows of list_content with cover, title and download state. Each row also gets a
 * two-item context menu, download and delete file, with item ids 1001 and 1002.
 */
package com.miritro.buddhawajana.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.entity.BookEntity
import com.miritro.buddhawajana.inflate

/**
 * Book cells; each offers a context menu whose item order is the cell's adapter position.
 */
class BookListAdapter(private val clickListener: ItemClickListener) : MyListAdapter<BookEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder<BookEntity> =
            ViewHolder(parent.inflate(R.layout.list_content), clickListener)

    inner class ViewHolder(v: View, clickListener: ItemClickListener) : MyViewHolder<BookEntity>(v, clickListener) {

        init {
            // The listener is set once per holder and adapterPosition is read when the menu opens,
            // so a recycled holder reports the row it shows now.
            view.setOnCreateContextMenuListener { menu, _, _ ->
                menu.add(0, 1001, adapterPosition, R.string.download)
                menu.add(0, 1002, adapterPosition, R.string.delete_file)
            }
        }

        // Stores the book in the holder's inherited entity, then fills in title, status and cover.
        override fun bindView(entity: BookEntity) {
            super.entity = entity
            view.findViewById<TextView>(R.id.textTitle).text = entity.title
            // statusText throws if the stored status matches no Status value.
            view.findViewById<TextView>(R.id.textStatus).text = statusText(view, entity.status, entity.progress)
            Glide.with(view).load(entity.coverUrl).into(view.findViewById<ImageView>(R.id.imageCover))
        }
    }
}
