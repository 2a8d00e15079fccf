// Stand-in for RuntimePermission's Kotlin API (com.github.florent37.runtimepermission.kotlin):
// askPermission runs the accepted block at once when every permission is granted, otherwise asks
// the system through a headless fragment and runs the accepted or the onDeclined block.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Only the denied and forever-denied lists are here; the library's PermissionException also offers
 * askAgain and goToSettings, which this stub lacks.
 */
class PermissionException(val denied: List<String>, val foreverDenied: List<String>)

class KotlinRuntimePermission(private val activity: FragmentActivity, private val permissions: List<String>,
                              private val accepted: () -> Unit) {
    private var declined: ((PermissionException) -> Unit)? = null

    fun onDeclined(block: (PermissionException) -> Unit): KotlinRuntimePermission {
        declined = block
        return this
    }

    internal fun ask() {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            accepted()
        } else {
            val fragment = RequestFragment()
            fragment.request = this
            activity.supportFragmentManager.beginTransaction().add(fragment, RequestFragment::class.java.name).commitNow()
            fragment.requestPermissions(permissions.toTypedArray(), 1)
        }
    }

    internal fun answered(fragment: Fragment, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) accepted()
        else declined?.invoke(PermissionException(denied.filter { fragment.shouldShowRequestPermissionRationale(it) },
                denied.filterNot { fragment.shouldShowRequestPermissionRationale(it) }))
    }
}

class RequestFragment : Fragment() {
    internal var request: KotlinRuntimePermission? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        request?.answered(this, grantResults)
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: () -> Unit) =
        KotlinRuntimePermission(this, permissions.toList(), acceptedblock).also { it.ask() }

fun Fragment.askPermission(vararg permissions: String, acceptedblock: () -> Unit) =
        activity!!.askPermission(*permissions, acceptedblock = acceptedblock)
