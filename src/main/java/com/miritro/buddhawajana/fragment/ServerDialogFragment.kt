/*
 * Shows a dialog where the user picks a server and a resolution from two spinners, saving each
 * pick to Prefs as it changes and restoring the saved picks when the dialog starts. onAttach takes
 * the hosting activity as the ServerDialogListener. OK converts both spinner positions to
 * ServerType and ResolutionType and passes them to that listener, while Cancel cancels the dialog
 * and notifies the listener. The spinners are looked up in onStart, after onCreateDialog has
 * inflated the layout into the dialog.
 */
package com.miritro.buddhawajana.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.miritro.buddhawajana.Prefs
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.ResolutionType
import com.miritro.buddhawajana.ServerType

class ServerDialogFragment : DialogFragment() {

    /**
     * Callbacks the hosting activity receives when either button is pressed.
     */
    interface ServerDialogListener {
        fun onDialogPositiveClick(dialog: Dialog, serverType: ServerType, resolutionType: ResolutionType)
        fun onDialogNegativeClick(dialog: Dialog)
    }

    var listener: ServerDialogListener? = null
    var prefs: Prefs? = null
    /**
     * Both spinners stay null until onStart runs, and the OK handler dereferences them with !!.
     */
    var locationSpinner: Spinner? = null
    var resolutionSpinner: Spinner? = null

    /**
     * The OK handler maps each spinner's selected position through fromInt, so the entry order of
     * servers_array and resolutions_array must line up with those mappings; if fromInt yields null
     * for a position, the !! throws.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Get the layout inflater
        builder.setView(activity?.layoutInflater?.inflate(R.layout.server_dialog, null))
                .setTitle(R.string.select_server_and_resolution)
                // Add action buttons
                .setPositiveButton(R.string.ok,
                        DialogInterface.OnClickListener { _, _ ->
                            listener?.onDialogPositiveClick(dialog,
                                    ServerType.fromInt(locationSpinner!!.selectedItemPosition)!!,
                                    ResolutionType.fromInt(resolutionSpinner!!.selectedItemPosition)!!
                            )
                        })
                .setNegativeButton(R.string.cancel,
                        DialogInterface.OnClickListener { _, _ ->
                            dialog.cancel()
                            // The listener is notified after cancel, with the same dialog
                            // instance.
                            listener?.onDialogNegativeClick(dialog)
                        })
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Prefs is created before the spinner listeners are attached, since they dereference it
        // with !! on every selection.
        prefs = Prefs(context!!)
        locationSpinner = dialog.findViewById(R.id.locationSpinner)

        ArrayAdapter.createFromResource(activity,
                R.array.servers_array, android.R.layout.simple_spinner_item)
                .also { adapter ->
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Apply the adapter to the spinner
                    locationSpinner?.adapter = adapter
                }

        // Every selection is written to Prefs at once, so the pick is kept even if the user then
        // presses Cancel.
        locationSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long)
            {
                prefs!!.serverSelection = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Restores the last saved server position; the listener is already attached, so any event
        // this triggers stores the same value again.
        locationSpinner?.setSelection(prefs!!.serverSelection)

        resolutionSpinner = dialog.findViewById(R.id.resolutionSpinner)

        ArrayAdapter.createFromResource(activity,
                R.array.resolutions_array, android.R.layout.simple_spinner_item)
                .also { adapter ->
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Apply the adapter to the spinner
                    resolutionSpinner?.adapter = adapter
                }

        resolutionSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long)
            {
                prefs!!.resolutionSelection = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Same restore step as for the server spinner, using the saved resolution position.
        resolutionSpinner?.setSelection(prefs!!.resolutionSelection)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Throws ClassCastException if the activity does not implement ServerDialogListener; the
        // cast uses activity rather than the context argument.
        listener = activity as ServerDialogListener
    }
}
