/*
 * Asks the user for text in a dialog that has an EditText, optionally prefilled, and keeps the OK
 * button disabled while the field is empty. When OK is tapped, it hands the entered text to a
 * listener. Call setup before the dialog is shown, because title and listener are only assigned
 * there. onCreateDialog inflates the layout and stores editText. afterTextChanged and onResume
 * then read that field to toggle OK.
 */
package com.quavitec.bt.newCode.ui.common

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.quavitec.bluetooth.R

class EditTextDialog : DialogFragment() {
    private var text: String = ""
    /**
     * Stays -1 until setup supplies a string resource id for getString.
     */
    private var title: Int = -1
    /**
     * Assigned only in setup, so confirming without setup throws on lateinit access.
     */
    private lateinit var listener: OnTextConfirmedListener
    private lateinit var editText: EditText

    fun setup(
        title: Int,
        listener: OnTextConfirmedListener,
        text: String = ""
    ) {
        this.title = title
        this.listener = listener
        this.text = text
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val view = View.inflate(activity, R.layout.dialog_edittext, null)
        editText = view.findViewById(R.id.et)
        editText.setText(text)
        // Puts the cursor after the prefilled text, e.g. "abc" gives selection 3.
        editText.setSelection(text.length)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Re-checks after every edit, so deleting the last character disables OK and
                // typing one enables it.
                setOkEnabled(!TextUtils.isEmpty(editText.text.toString()))
            }
        })
        return AlertDialog
            .Builder(activity!!)
            .setTitle(getString(title))
            .setPositiveButton(R.string.ok) { di, _ ->
                listener.onTextConfirmed(editText.text.toString())
                di.dismiss()
            }
            .setView(view)
            .create()
    }

    /**
     * The cast holds because onCreateDialog always returns an AlertDialog.
     */
    private fun setOkEnabled(enabled: Boolean) {
        (dialog as AlertDialog)
            .getButton(
                AlertDialog.BUTTON_POSITIVE
            )
            .isEnabled = enabled
    }

    override fun onResume(
    ) {
        super.onResume()
        // Sets the initial OK state here because the dialog's buttons exist only once the dialog
        // is shown, which happens before onResume.
        setOkEnabled(!TextUtils.isEmpty(editText.text.toString()))
    }

    interface OnTextConfirmedListener {
        fun onTextConfirmed(text: String?)
    }
}
