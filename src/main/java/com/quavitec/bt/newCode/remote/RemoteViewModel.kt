package com.quavitec.bt.newCode.remote

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.quavitec.bluetooth.R
import com.quavitec.bt.newCode.settings2.RemoteSettings

/**
 * Holds the remote's button config and the functions already assigned, so each picker lists only
 * the functions still free.
 */
class RemoteViewModel(application: Application) : AndroidViewModel(application){

    private var config = RemoteSettings.getRemoteFunctions(getApplication())

    private var buttonId = 0

    private val assignedFunctions = HashSet<RemoteFunction>()

    private val removedFunctions = HashSet<RemoteFunction>()

    private val functionNames = HashMap<RemoteFunction, String>()

    var title = ""

    private fun removeFunctions(set:HashSet<RemoteFunction>){

        if(set.isEmpty()){

            return
        }

        for(function in set){

            // No_FUNCTION is never removed, so "none" stays selectable on every button.
            if (function != RemoteFunction.No_FUNCTION){

                functionNames.remove(function)
            }
        }
    }

    private fun clearRemovedFunctions(){

        removedFunctions.clear()
    }

    private fun rebuildFunctionNames(){

        functionNames.clear()

        for(function in RemoteFunction.values()){

            // The display name comes from the constant name, e.g. VOLUME_SWEEP_UP becomes "Volume
            // sweep up".
            functionNames[function] = function.name.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Returns the shared functionNames map, which the next call rebuilds, so callers copy the
     * values they need. longPress = false also hides the two volume sweeps.
     */
    fun getAllRemoteFunctions(longPress: Boolean):HashMap<RemoteFunction, String>{

        //rebuild the function names before removing
        rebuildFunctionNames()

        //remove previously removed functions
        removeFunctions(removedFunctions)

        //remove previously assigned functions
        removeFunctions(assignedFunctions)

        if (!longPress){
            //remove sweeps if they are not needed
            removeFunctions(hashSetOf(
                RemoteFunction.VOLUME_SWEEP_DOWN,
                RemoteFunction.VOLUME_SWEEP_UP))
        }

        return functionNames
    }

    fun setButtonId(id:Int){

        buttonId = id
    }

    /**
     * Call setButtonId first. An id matching no case leaves config unchanged, but it is still
     * saved and buttonId and title are still reset.
     */
    fun assignFunctions(longFunction:RemoteFunction, shortFunction:RemoteFunction){

        //mark the functions as assigned
        if(longFunction != RemoteFunction.No_FUNCTION){
            // Assigned functions stay hidden from later pickers until setConfig clears the set.
            assignedFunctions.add(longFunction)
        }

        if(shortFunction != RemoteFunction.No_FUNCTION){
            assignedFunctions.add(shortFunction)
        }

        //set the functions at the correct id
        when(buttonId){

            R.id.btn_bottom ->{

                config.downShort = shortFunction.code
                config.downLong = longFunction.code
            }

            R.id.btn_center ->{

                config.centerShort = shortFunction.code
                config.centerLong = longFunction.code
            }

            R.id.btn_left ->{

                config.leftShort = shortFunction.code
                config.leftLong = longFunction.code
            }

            R.id.btn_right ->{

                config.rightShort = shortFunction.code
                config.rightLong = longFunction.code
            }

            R.id.btn_side ->{

                config.sideShort = shortFunction.code
                config.sideLong = longFunction.code
            }

            R.id.btn_top ->{

                config.upShort = shortFunction.code
                config.upLong = longFunction.code
            }
        }

        //write the config to the settings
        RemoteSettings.setRemoteFunctions(getApplication(), config)

        //clear all removed functions
        clearRemovedFunctions()

        //reset button id
        buttonId = 0

        //reset title
        title = ""
    }

    /**
     * Replaces and saves the whole config at once, then forgets every assigned function so all of
     * them are offered again.
     */
    fun setConfig(cfg:RemoteButtonConfig?){

        config = cfg

        RemoteSettings.setRemoteFunctions(getApplication(), config)

        assignedFunctions.clear()

        removedFunctions.clear()
    }
}
