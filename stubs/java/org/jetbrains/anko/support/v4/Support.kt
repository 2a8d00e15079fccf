// Stand-in for Anko's support-v4 part (org.jetbrains.anko.support.v4): startActivity from a
// support Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.intentFor

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(requireContext().intentFor<T>(*params))
