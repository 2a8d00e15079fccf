/*
 * Kotlin extension helpers for layout inflation, one-shot LiveData observation, and reaching the
 * cancel event of a progress HUD's dialog.
 */
package com.miritro.buddhawajana

import android.app.Dialog
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kaopiz.kprogresshud.KProgressHUD

fun ViewGroup.inflate(
    @LayoutRes layoutRes: Int,
    attachToRoot: Boolean = false
): View {
    // With attachToRoot false, the parent only supplies layout params and the returned view is not
    // attached.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    // observeForever does not use lifecycleOwner, so the wrapper stays registered until a value
    // arrives; if none ever does, it is never removed.
    observeForever(object : Observer<T> {
        override fun onChanged(t: T?) {
            observer.onChanged(t)
            // this is the anonymous wrapper, so it is removed right after passing on one value.
            removeObserver(this)
        }
    })
}

// KProgressHUD does not expose its dialog, so the listener is set through reflection
fun KProgressHUD.setOnCancelListener(listener: DialogInterface.OnCancelListener) {
    // getDeclaredField throws NoSuchFieldException if the field is absent, and the cast below
    // throws if the field is not a Dialog.
    val fieldProgressDialog = this.javaClass.getDeclaredField("mProgressDialog")
    fieldProgressDialog.isAccessible = true
    val mProgressDialog = fieldProgressDialog.get(this)
    (mProgressDialog as Dialog).setOnCancelListener(listener)
}
