/*
 * Contract for objects that take JSON command strings and report an integer command list.
 */
package com.renvivex.picbook.base

import org.json.JSONException

interface IModuleJSSubscriber {

    @Throws(JSONException::class)
    fun receivedCommand(commandJson:String)

    fun getCommandList():MutableList<Int>

}
