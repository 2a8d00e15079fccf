/*
 * Wraps a private SharedPreferences file holding two integer selections, read on each get and
 * written with apply on each set; both read as 0 until stored.
 */
package com.miritro.buddhawajana

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {

    private val PREFS_FILENAME = "com.miritro.buddhawajana.prefs"
    private val SERVER_SELECTION = "server_selection"
    private val RESOLUTION_SELECTION = "resolution_selection"
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    var serverSelection: Int
        get() = prefs.getInt(SERVER_SELECTION,0)
        set(value) = prefs.edit().putInt(SERVER_SELECTION,value).apply()

    var resolutionSelection: Int
        get() = prefs.getInt(RESOLUTION_SELECTION,0)
        set(value) = prefs.edit().putInt(RESOLUTION_SELECTION,value).apply()

}
