package com.renvivex.picbook.base.ui.widget.text

import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Makes a text a tappable link in the colour its ColorStateList gives for the enabled state. The
 * TextView needs LinkMovementMethod for the taps to arrive.
 */
class TextViewLinkHelper(private val text: String) {

    var isEnabled = true

    /**
     * A null or blank link leaves the text plain.
     */
    fun createSpannable(link: String?, colors: ColorStateList, listener: OnLinkClickListener): CharSequence {
        val spannable = SpannableString(text)
        if (link.isNullOrBlank()) {
            return spannable
        }
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.onLinkClick(link)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Read at each draw, so a later isEnabled change shows on the next redraw.
                ds.color = colors.getColorForState(
                    if (isEnabled) intArrayOf(android.R.attr.state_enabled) else intArrayOf(-android.R.attr.state_enabled),
                    colors.defaultColor
                )
                ds.isUnderlineText = false
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
