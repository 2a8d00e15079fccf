/*
 * Base row holder that keeps its bound item and reports row taps with the tap position and that
 * item.
 */
package com.miritro.buddhawajana.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class MyViewHolder<E> (var view: View, clickListener: ItemClickListener): RecyclerView.ViewHolder(view) {
    /**
     * Null until a subclass's bindView sets it.
     */
    var entity:E? = null

    init {
        view.setOnClickListener({
            clickListener.onItemClick(it!!, adapterPosition, entity)
        })
    }

    abstract fun bindView(entity:E)

}
