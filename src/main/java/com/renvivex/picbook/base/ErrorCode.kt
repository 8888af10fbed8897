/*
 * Groups integer error codes as compile-time constants on a companion object, so callers can
 * compare codes by name.
 */
package com.renvivex.picbook.base

class ErrorCode {
    companion object {
        const val DYNAMIC_CODE_ERROR: Int = 1001
        const val DYNAMIC_CODE_INVALID: Int = 3001
        const val GET_VERIFY_NEED_PIC: Int = 3010
        const val GET_VERIGY_PIC_ERROR: Int = 3011
        const val PASSWORD_ERROR: Int = 3012
        const val TOKEN_INVALID: Int = 3013
        const val USER_NOT_EXIST: Int = 3014
    }
}
