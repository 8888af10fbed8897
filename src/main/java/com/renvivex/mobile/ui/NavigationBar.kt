package com.renvivex.mobile.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.picbook.base.R

/**
 * The navigation bar a BaseNavigationBarActivity shows: a left item (back by default), a main title
 * with a subtitle, and a right item, each item an image and a text.
 */
class NavigationBar(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), INavigationBar {

    private val mItems: Array<View>
    private val mItemImages: Array<ImageView>
    private val mItemTexts: Array<TextView>
    private val mTitles: Array<TextView>
    private var mBackListener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.base_navigation_bar_view, this, true)
        mItems = arrayOf(findViewById(R.id.navigation_left_item), findViewById(R.id.navigation_right_item))
        mItemImages = arrayOf(findViewById(R.id.navigation_left_iv), findViewById(R.id.navigation_right_iv))
        mItemTexts = arrayOf(findViewById(R.id.navigation_left_tv), findViewById(R.id.navigation_right_tv))
        mTitles = arrayOf(findViewById(R.id.navigation_title_tv), findViewById(R.id.navigation_subtitle_tv))
    }

    /**
     * The left item's click while the page sets none of its own.
     */
    fun setBackListener(listener: OnClickListener?) {
        mBackListener = listener
        mItems[0].setOnClickListener(listener)
    }

    /** Position 3 is the subtitle; any other position the main title. */
    private fun title(titlePosition: Int) = mTitles[if (titlePosition == 3) 1 else 0]

    /** Position 1 is the right item; any other position the left one. */
    private fun index(itemPosition: Int) = if (itemPosition == 1) 1 else 0

    /**
     * The display container places the page for the mode; the bar itself looks the same in each.
     */
    override fun setScreenMode(mode: String) {
    }

    /**
     * Over a full-screen page ("all") the bar has no background of its own.
     */
    override fun setNavBackgroundColor(color: Int, isFull: Boolean) {
        setBackgroundColor(if (isFull) Color.TRANSPARENT else color)
    }

    /**
     * Paints the window's status bar; over a full-screen page it stays transparent so the page shows
     * through.
     */
    override fun setStatusBarBackgroundColor(color: Int, animate: Boolean, isStatusBarBottom: Boolean, isFull: Boolean) {
        val window = (context as? Activity)?.window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = if (isFull) Color.TRANSPARENT else color
        }
    }

    override fun setNavGradientColor(startColor: Int, endColor: Int, isFull: Boolean) {
        background = if (isFull) null else GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor))
    }

    /**
     * The image sits beside the title text: position 1 left, 2 top, 3 right, 4 bottom (others left);
     * a null bitmap removes it.
     */
    override fun setTitleImage(bitmap: Bitmap?, imagePosition: Int, titlePosition: Int) {
        val drawables = arrayOfNulls<Drawable>(4)
        if (bitmap != null) {
            drawables[if (imagePosition in 1..4) imagePosition - 1 else 0] = BitmapDrawable(resources, bitmap)
        }
        title(titlePosition).setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    override fun setTitleVisibility(visibility: Int, titlePosition: Int) {
        title(titlePosition).visibility = visibility
    }

    override fun setTitleText(text: String, titlePosition: Int) {
        title(titlePosition).text = text
    }

    override fun setTitleColor(color: Int, titlePosition: Int) {
        title(titlePosition).setTextColor(color)
    }

    override fun setTitleFontSize(size: Float, titlePosition: Int) {
        title(titlePosition).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /** CSS-like weights: 600 and above is bold. */
    override fun setTitleFontWeight(weight: Int, titlePosition: Int) {
        title(titlePosition).setTypeface(null, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun setTitleClickListener(listener: OnClickListener?) {
        findViewById<View>(R.id.navigation_title_layout).setOnClickListener(listener)
    }

    override fun setItemText(text: String, hideImage: Boolean, itemPosition: Int) {
        val i = index(itemPosition)
        mItemTexts[i].text = text
        mItemTexts[i].visibility = View.VISIBLE
        if (hideImage) {
            mItemImages[i].visibility = View.GONE
        }
        mItems[i].visibility = View.VISIBLE
    }

    override fun setItemTextVisibility(visibility: Int, itemPosition: Int) {
        mItemTexts[index(itemPosition)].visibility = visibility
    }

    override fun setItemImage(bitmap: Bitmap, hideText: Boolean, itemPosition: Int) {
        val i = index(itemPosition)
        mItemImages[i].setImageBitmap(bitmap)
        mItemImages[i].visibility = View.VISIBLE
        if (hideText) {
            mItemTexts[i].visibility = View.GONE
        }
        mItems[i].visibility = View.VISIBLE
    }

    override fun setItemTintColor(tint: ColorStateList?, itemPosition: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mItemImages[index(itemPosition)].imageTintList = tint
        }
    }

    override fun setItemImageVisibility(visibility: Int, itemPosition: Int) {
        mItemImages[index(itemPosition)].visibility = visibility
    }

    /** A null listener on the left item gives it back its back action. */
    override fun setItemClickListener(listener: OnClickListener?, itemPosition: Int) {
        val i = index(itemPosition)
        mItems[i].setOnClickListener(if (listener == null && i == 0) mBackListener else listener)
    }

    override fun setItemVisibility(visibility: Int, itemPosition: Int) {
        mItems[index(itemPosition)].visibility = visibility
    }

    /**
     * Dark elements get the light status bar (dark icons); light elements the default light icons.
     */
    override fun setStatusBarElementColor(color: Int) {
        val window = (context as? Activity)?.window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val dark = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    override fun setItemsColor(color: Int, left: Boolean, right: Boolean) {
        val follow = booleanArrayOf(left, right)
        for (i in 0..1) {
            if (follow[i]) {
                mItemTexts[i].setTextColor(color)
                setItemTintColor(ColorStateList.valueOf(color), i)
            }
        }
    }
}
