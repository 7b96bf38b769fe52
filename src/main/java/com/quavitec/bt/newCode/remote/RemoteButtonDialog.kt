package com.quavitec.bt.newCode.remote

import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.quavitec.bluetooth.R

/**
 * Lets the user pick a short-press and a long-press function for one remote button.
 * onCreateDialog reads the model set by setRemoteViewModel; a dialog the system recreates, which
 * never gets it, takes the activity's model.
 */
class RemoteButtonDialog :DialogFragment(){

    private lateinit var rootView: View

    private lateinit var remoteViewModel: RemoteViewModel

    private lateinit var shortClickAdapter: ArrayAdapter<String>

    private lateinit var longClickAdapter: ArrayAdapter<String>

    private lateinit var shortSpinner: Spinner

    private lateinit var longSpinner: Spinner

    fun setRemoteViewModel(model:RemoteViewModel){

        remoteViewModel = model
    }

    fun initViews(){

        //set the title
        val title = rootView.findViewById<TextView>(R.id.title)
        title!!.text = remoteViewModel.title

        //set up button listeners
        rootView.findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener {

            dialog.dismiss()
        }

        rootView.findViewById<Button>(R.id.btn_ok)!!.setOnClickListener {

            val longFunction = lookupFunction(longSpinner.selectedItem.toString())

            val shortFunction = lookupFunction(shortSpinner.selectedItem.toString())

            //make sure the long press and short press are not the same
            if (longFunction == shortFunction && longFunction != RemoteFunction.No_FUNCTION) {

                Toast.makeText(activity, R.string.msg_functions_not_same, Toast.LENGTH_SHORT).show()

                return@setOnClickListener
            }

           //pass the selected functions to the main view model
            remoteViewModel.assignFunctions(longFunction, shortFunction)

            dialog.dismiss()
        }

        //set up spinners
        setupSpinners()

    }

    fun setupSpinners(){

        //create the adapters holding all possible functions
        createAdapters()

        //set adapters to spinners
        shortSpinner = rootView.findViewById<Spinner>(R.id.spinner_short_click)!!
        longSpinner = rootView.findViewById<Spinner>(R.id.spinner_long_click)!!

        shortSpinner.adapter = shortClickAdapter
        longSpinner.adapter = longClickAdapter
    }

    fun createAdapters(){

        // toTypedArray copies the names now, because the map returned is rebuilt by the next call.
        // Item order follows the HashMap, not the enum.
        shortClickAdapter = ArrayAdapter(
                activity!!,
                android.R.layout.simple_list_item_1,
                remoteViewModel.getAllRemoteFunctions(false).values.toTypedArray())

        longClickAdapter = ArrayAdapter(
                activity!!,
                android.R.layout.simple_list_item_1,
                remoteViewModel.getAllRemoteFunctions(true).values.toTypedArray())
    }

    /**
     * Maps a spinner label back to its function, ignoring case. It searches the long list because
     * that list includes the sweeps. An unmatched label gives No_FUNCTION.
     */
    fun lookupFunction(value: String):RemoteFunction{

        for(entry in remoteViewModel.getAllRemoteFunctions(true)){

            if (entry.value.equals(value, true)){

                return entry.key
            }
        }
        return RemoteFunction.No_FUNCTION
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        if (!::remoteViewModel.isInitialized) {
            remoteViewModel = ViewModelProviders.of(activity!!).get(RemoteViewModel::class.java)
        }

        // rootView must exist before initViews, which looks up every child view in it.
        rootView = View.inflate(activity, R.layout.dialog_button_press, null)

        initViews()

        return AlertDialog.Builder(activity).setView(rootView).setCancelable(true).create()
    }
}
