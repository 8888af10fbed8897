/*
 * getAppendUrl returns its argument unchanged and appends nothing to the URL.
 */
package com.renvivex.picbook.base.util

class WebHelper {
  companion object {
    fun getAppendUrl(url: String): String {
      return url
    }
  }
}
