/*
 * Shows a checkable list of strings and enables OK only while at least one item is checked. When
 * OK is tapped, it passes the checked positions to a listener. setup must run before the dialog is
 * shown. The list click handler adds and removes positions in selected. onResume and that handler
 * both toggle OK from its size.
 */
package com.quavitec.bt.newCode.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.quavitec.bluetooth.R

class MultiChoiceDialog : DialogFragment() {
    private lateinit var items: ArrayList<String>
    private var title: Int = -1
    /**
     * Holds positions in the order they were checked, e.g. checking 2 then 0 gives [2, 0].
     */
    private val selected = ArrayList<Int>()
    private lateinit var listener: OnSelectionListener

    fun setup(
        title: Int,
        items: ArrayList<String>,
        listener: OnSelectionListener
    ) {
        this.title = title
        this.items = items
        this.listener = listener
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        return AlertDialog.Builder(activity as Context)
            .setTitle(title)
            .setMultiChoiceItems(
                items.toTypedArray(),
                null
            ) { _, which, isChecked ->
                /*
                    multi choice items list click handler
                */
                if (isChecked) selected.add(which) else selected.remove(Integer.valueOf(which))
                // Unchecking calls remove with a boxed Integer, so it removes that value rather
                // than the element at that index. OK then reflects whether any remain checked.
                setOkEnabled(selected.size > 0)
            }
            .setPositiveButton(R.string.ok) { di, _ ->
                /*
                    positive button tap handler, calls back
                    to listener, and dismisses dialog
                */
                listener.onSelected(selected)
                // The listener receives the same selected list object this dialog keeps.
                di.dismiss()
            }
            .create()
    }

    private fun setOkEnabled(enabled: Boolean) {
        (dialog as AlertDialog)
            .getButton(
                AlertDialog.BUTTON_POSITIVE
            )
            .isEnabled = enabled
    }

    override fun onResume() {
        super.onResume()
        // No checked array is passed to setMultiChoiceItems, so every item starts unchecked and OK
        // starts disabled.
        setOkEnabled(selected.size > 0)
    }

    interface OnSelectionListener {
        /**
         * Values are positions into the items list given to setup.
         */
        fun onSelected(selected: ArrayList<Int>)
    }
}
