/*
 * Callback that the adapters hand to their holders, carrying a tapped row's view, position and
 * attached object.
 */
package com.miritro.buddhawajana.adapter

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int, any: Any?)
}
