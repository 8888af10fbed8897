/*
 * Event carrying an integer type code, with one predefined code.
 */
package com.renvivex.picbook.base.event

class TaskEvent(val type: Int) {
  companion object {
    const val UPDATE_EYE_CARE = 1000
  }
}
