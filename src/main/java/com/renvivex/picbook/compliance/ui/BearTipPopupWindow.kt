/*
 * Shows a small popup at the top-end corner of a parent view with a study duration such as "1 hour
 * 5 min", with the numbers enlarged. It hides itself three seconds later. showLocation formats the
 * time, shows the window and posts dismissRunnable on the handler. If the window is already up, it
 * only swaps the text and restarts the countdown. dismiss cancels the pending runnable before
 * closing the window. A duration under one minute formats to null, so it is never shown.
 */
package com.renvivex.picbook.compliance.ui

import android.content.Context
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.mobile.util.DensityUtils
import com.renvivex.picbook.R

class BearTipPopupWindow(private val context: Context) {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread such as the main thread.
     */
    private val handler = Handler()
    private val dismissRunnable = Runnable {
        popupWindow.dismiss()
    }
    private lateinit var timerTextView: TextView
    private lateinit var popupWindow: PopupWindow


    /**
     * Runs after handler and dismissRunnable are set, and fills both lateinit fields before any
     * method can use them.
     */
    init {
        initView()
    }

    private fun initView() {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.compliance_bear_tip_pop_window, null)
        timerTextView = view.findViewById(R.id.compliance_has_study_time_tv)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.compliance_anim_style
    }

    fun showLocation(parent: View, duration: Long) {
        if (!isShowing()) {
            // Places the window 40dp down from the top edge, converted to pixels for this display.
            val yOff = DensityUtils.dp2px(parent.context, 40f)
            // When formatTime gives null (under 60,000 ms), this returns before showing, so no
            // window appears and no dismissal is posted.
            timerTextView.text = formatTime(duration) ?: return
            popupWindow.showAtLocation(parent, Gravity.TOP or Gravity.END, 0, yOff)
            handler.postDelayed(dismissRunnable, DELAY_MILLIS)
        } else {
            // Already visible: show the new time and restart the auto-dismiss countdown
            formatTime(duration)?.let { timerTextView.text = it }
            // Removes the old callback first, so only one dismissal is pending and the three
            // seconds count from this call.
            handler.removeCallbacks(dismissRunnable)
            handler.postDelayed(dismissRunnable, DELAY_MILLIS)
        }
    }

    fun dismiss() {
        // Cancels the pending runnable so a later timeout does not act on a window that was closed
        // by hand.
        handler.removeCallbacks(dismissRunnable)
        popupWindow.dismiss()
    }

    private fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    // Formats the duration as "<h> hour <m> min" with enlarged numbers; null when both parts are zero
    private fun formatTime(ms: Long): SpannableString? {
        // Uses integer division on Long values. For example, 3,900,000 ms gives hour 1, and the
        // 300,000 ms left gives min 5.
        val hour = ms / MS_PER_HOUR
        val min = (ms - hour * MS_PER_HOUR) / MS_PER_MINUTE
        val hStr = context.getString(R.string.hour)
        val mStr = context.getString(R.string.min)
        val hourText = "$hour $hStr"
        val minText = "$min $mStr"
        // A zero part becomes empty, leaving a stray space, such as " 5 min", that trim removes.
        val timeStr = (if (hour == 0L) "" else hourText) +
                " " + (if (min == 0L) "" else minText)

        val finalStr = timeStr.trim()
        if (finalStr.isBlank()) {
            return null
        }
        val spanStr = SpannableString(finalStr)
        // AbsoluteSizeSpan's int constructor takes pixels, so 30sp is converted first.
        val textSize = DensityUtils.sp2px(context, 30f)
        val hourIndex = finalStr.indexOf(hour.toString())
        val hourIndexEnd = hourIndex + hour.toString().length
        // Searching from the end of the hour digits keeps, for example, "1 hour 1 min" from
        // matching the hour's "1" as the minutes.
        val minIndex = finalStr.indexOf(min.toString(), if (hour == 0L) 0 else hourIndexEnd)
        val minIndexEnd = minIndex + min.toString().length
        // indexOf returns -1 when the digits are absent, and no span is set in that case.
        if (hourIndex >= 0) {
            spanStr.setSpan(AbsoluteSizeSpan(textSize), hourIndex, hourIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (minIndex >= 0) {
            spanStr.setSpan(AbsoluteSizeSpan(textSize), minIndex, minIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanStr
    }

    companion object {
        private const val TAG = "bear"
        private const val DELAY_MILLIS = 3 * 1000L

        private const val MS_PER_SECOND = 1000
        private const val MS_PER_MINUTE = 60 * MS_PER_SECOND
        private const val MS_PER_HOUR = 60 * MS_PER_MINUTE
        private const val MS_PER_DAY = 24 * MS_PER_HOUR
    }
}
