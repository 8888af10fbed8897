/*
 * Gates ViewPager's touch handling on one flag. While mNoScroll is set, both the intercept and the
 * touch callbacks return false before ViewPager sees the event, so a drag neither starts nor
 * continues a page swipe.
 */
package com.renvivex.picbook.base.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
class CommonViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var mNoScroll = false

    fun setNoScroll(noScroll: Boolean) {
        mNoScroll = noScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits: with mNoScroll true, super is never called, so the pager does not
        // take the gesture from its children.
        return !mNoScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !mNoScroll && super.onTouchEvent(ev)
    }
}
