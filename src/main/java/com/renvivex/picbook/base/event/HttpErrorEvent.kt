package com.renvivex.picbook.base.event

/**
 * errorCode is the server's code, e.g. 1001 for a token the server no longer knows.
 */
class HttpErrorEvent(val errorCode: Int, val msg: String)
