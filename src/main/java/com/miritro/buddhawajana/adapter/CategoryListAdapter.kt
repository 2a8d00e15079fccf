/*
 * Binds category rows of list_content showing only the title, and passes the given listener on to
 * each holder.
 */
package com.miritro.buddhawajana.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.inflate

class CategoryListAdapter(private val clickListener: ItemClickListener) : MyListAdapter<CategoryEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder<CategoryEntity> =
            ViewHolder(parent.inflate(R.layout.list_content), clickListener)

    inner class ViewHolder(v: View, clickListener: ItemClickListener) : MyViewHolder<CategoryEntity>(v, clickListener) {

        override fun bindView(entity: CategoryEntity) {
            super.entity = entity
            // The shared layout's cover image is hidden on every bind, since categories have no
            // cover.
            view.findViewById<View>(R.id.imageCover).visibility = View.GONE
            view.findViewById<TextView>(R.id.textTitle).text = entity.title
        }
    }
}
