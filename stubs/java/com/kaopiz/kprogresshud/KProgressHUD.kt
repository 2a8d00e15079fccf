// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): a dialog that shows a label, details and
// a spinner or a progress bar. The dialog is kept in the private field mProgressDialog.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD(context: Context?) {

    enum class Style { SPIN_INDETERMINATE, ANNULAR_DETERMINATE }

    private val label = TextView(context)
    private val details = TextView(context)
    /**
     * The determinate style shows a plain horizontal bar in this stub, not KProgressHUD's annular
     * ring.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val spinner = ProgressBar(context)
    private val mProgressDialog = Dialog(context!!).apply {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            listOf(spinner, progressBar, label, details).forEach { addView(it) }
        })
        setCancelable(true)
    }

    init {
        setStyle(Style.SPIN_INDETERMINATE)
        details.visibility = View.GONE
    }

    fun setStyle(style: Style) = apply {
        spinner.visibility = if (style == Style.SPIN_INDETERMINATE) View.VISIBLE else View.GONE
        progressBar.visibility = if (style == Style.ANNULAR_DETERMINATE) View.VISIBLE else View.GONE
    }

    fun setLabel(text: String?) = apply { label.text = text }

    fun setDetailsLabel(text: String?) = apply {
        details.text = text
        details.visibility = View.VISIBLE
    }

    fun setMaxProgress(max: Int) = apply { progressBar.max = max }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setCancellable(cancellable: Boolean) = apply { mProgressDialog.setCancelable(cancellable) }

    /**
     * The scale is ignored here, unlike KProgressHUD, which uses it to speed up or slow down the
     * spinning animation.
     */
    fun setAnimationSpeed(scale: Int) = this

    fun setDimAmount(dimAmount: Float) = apply { mProgressDialog.window?.setDimAmount(dimAmount) }

    fun show() = apply { if (!mProgressDialog.isShowing) mProgressDialog.show() }

    fun dismiss() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    companion object {
        fun create(context: Context) = KProgressHUD(context)
    }
}
