/*
 * A contract for restyling the bar piece by piece: the background as a flat color or a gradient,
 * and each title's text, image, color, size and weight. Each item's text, image, tint, visibility
 * and click listener can also be set, and most setters are addressed by a position.
 */
package com.renvivex.mobile.ui

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View

/**
 * The screen's own navigation bar as the page configures it. Title position 2 is the main title and
 * 3 the subtitle; item position 0 is the left item and 1 the right one.
 */
interface INavigationBar {

    fun setScreenMode(mode: String)

    fun setNavBackgroundColor(color: Int, isFull: Boolean)

    fun setStatusBarBackgroundColor(color: Int, animate: Boolean, isStatusBarBottom: Boolean, isFull: Boolean)

    fun setNavGradientColor(startColor: Int, endColor: Int, isFull: Boolean)

    fun setTitleImage(bitmap: Bitmap?, imagePosition: Int, titlePosition: Int)

    fun setTitleVisibility(visibility: Int, titlePosition: Int)

    fun setTitleText(text: String, titlePosition: Int)

    fun setTitleColor(color: Int, titlePosition: Int)

    fun setTitleFontSize(size: Float, titlePosition: Int)

    fun setTitleFontWeight(weight: Int, titlePosition: Int)

    fun setTitleClickListener(listener: View.OnClickListener?)

    /**
     * hideImage and hideText let one item show its text or its image alone, hiding the other in
     * the same call.
     */
    fun setItemText(text: String, hideImage: Boolean, itemPosition: Int)

    fun setItemTextVisibility(visibility: Int, itemPosition: Int)

    fun setItemImage(bitmap: Bitmap, hideText: Boolean, itemPosition: Int)

    fun setItemTintColor(tint: ColorStateList?, itemPosition: Int)

    fun setItemImageVisibility(visibility: Int, itemPosition: Int)

    fun setItemClickListener(listener: View.OnClickListener?, itemPosition: Int)

    fun setItemVisibility(visibility: Int, itemPosition: Int)

    fun setStatusBarElementColor(color: Int)

    /**
     * left and right choose which items take the color, so passing both as true recolors both
     * sides.
     */
    fun setItemsColor(color: Int, left: Boolean, right: Boolean)
}
