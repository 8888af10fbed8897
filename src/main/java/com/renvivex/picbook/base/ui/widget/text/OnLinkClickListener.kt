package com.renvivex.picbook.base.ui.widget.text

/**
 * Told the link of a tapped span; true when it handled the tap.
 */
interface OnLinkClickListener {
    fun onLinkClick(link: String): Boolean
}
