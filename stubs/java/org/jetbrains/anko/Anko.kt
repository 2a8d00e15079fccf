// Stand-in for Anko (org.jetbrains.anko), with only the calls this app makes: intentFor, toast.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import java.io.Serializable

inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        Intent(this, T::class.java).putExtras(bundleOf(*params))

fun bundleOf(vararg params: Pair<String, Any?>) = Bundle().apply {
    // An unsupported value throws IllegalArgumentException here, where Anko's bundleOf throws
    // AnkoException.
    for ((key, value) in params) when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Extra $key of type ${value.javaClass} is not supported")
    }
}

fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { show() }
