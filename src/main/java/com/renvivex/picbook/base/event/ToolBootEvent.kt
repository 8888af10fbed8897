/*
 * Serializable event carrying an integer type code, with one predefined code.
 */
package com.renvivex.picbook.base.event

import java.io.Serializable

class ToolBootEvent(val type: Int) :Serializable {
  companion object {
    const val BOOT_TYPE_DEBUG_MENU = 100
  }
}
