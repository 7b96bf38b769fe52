/*
 * Lets the user pick a value on a seek bar that starts at a given progress. A label shows the
 * current value live, with an optional unit beside it. When Save is tapped, the value goes to a
 * listener. setup must run before the dialog is shown. onCreateDialog stores progressView and
 * registers this fragment as the bar's listener before setting progress. That order matters
 * because onProgressChanged writes to progressView.
 */
package com.quavitec.bt.newCode.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.quavitec.bluetooth.R
import com.quavitec.bt.newCode.util.ViewUtils

class SeekBarDialog : DialogFragment(), SeekBar.OnSeekBarChangeListener {
    private var titleRes = 0
    private var progress = 0
    private var showUnit = false
    /**
     * Always assigned by setup, which defaults it to an empty string.
     */
    private lateinit var unitText: String
    /**
     * When true, the label shows progress times ten as a percent, e.g. progress 5 is formatted
     * from 50.
     */
    private var scaled = false
    private lateinit var progressView: TextView
    private lateinit var listener: OnValueSelectedListener

    fun setup(
        titleRes: Int,
        listener: OnValueSelectedListener,
        progress: Int = 0,
        showUnit: Boolean = false,
        unitText: String = "",
        scaled: Boolean = false
    ) {
        this.progress = progress
        this.showUnit = showUnit
        this.unitText = unitText
        this.scaled = scaled
        this.titleRes = titleRes
        this.listener = listener
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val view = View.inflate(
            activity, R.layout.dialog_seekbar,
            null
        )
        val seekbar = view.findViewById<SeekBar>(R.id.seek_progress)
        progressView = view.findViewById(R.id.tv_progress)
        seekbar.setOnSeekBarChangeListener(this)
        seekbar.progress = progress
        if (showUnit) {
            val tvUnit = view.findViewById<TextView>(R.id.tv_unit)
            tvUnit.text = unitText
        }
        // The unit view is hidden unless showUnit is true, and its text is only set in that case.
        view.findViewById<TextView>(R.id.tv_unit).visibility = if (showUnit) View.VISIBLE else View.GONE
        // Save reports the bar's position at tap time, not the starting progress field. The button
        // dismisses the dialog by the AlertDialog default.
        return AlertDialog.Builder(activity as Context)
            .setTitle(titleRes)
            .setView(view)
            .setPositiveButton(R.string.save) { _, _ ->
                listener.onValueSelected(seekbar.progress)
            }
            .create()
    }

    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        // Unscaled values print as plain numbers, e.g. progress 7 shows "7".
        progressView.text = if (scaled) ViewUtils.formatPercent(progress * 10) else "" + progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    interface OnValueSelectedListener {
        /**
         * Receives the raw bar position, unscaled even when scaled is true.
         */
        fun onValueSelected(value: Int)
    }
}
