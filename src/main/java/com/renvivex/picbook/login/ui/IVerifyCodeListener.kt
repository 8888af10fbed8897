/*
 * Callback contract that receives one integer result through handle.
 */
package com.renvivex.picbook.login.ui

interface IVerifyCodeListener {
    fun handle(result: Int)
}
