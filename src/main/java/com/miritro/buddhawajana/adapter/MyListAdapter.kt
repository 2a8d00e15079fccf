/*
 * Base RecyclerView adapter holding a replaceable list of rows; setEntities swaps the list and
 * redraws every row.
 */
package com.miritro.buddhawajana.adapter

import android.support.v7.widget.RecyclerView

abstract class MyListAdapter<E> : RecyclerView.Adapter<MyViewHolder<E>>() {

    private var list: List<E>? = null

    val entities: List<E>?
        get() = list

    fun setEntities(entities: List<E>?) {
        list = entities
        notifyDataSetChanged()
    }

    /**
     * A null list counts as empty, so onBindViewHolder runs only when a list is set.
     */
    override fun getItemCount() = entities?.size ?: 0

    override fun onBindViewHolder(holder: MyViewHolder<E>, position: Int) {
        holder.bindView(entities!![position])
    }
}
