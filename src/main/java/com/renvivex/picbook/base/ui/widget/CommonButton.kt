/*
 * Builds a button-like FrameLayout from an icon and a label. The constructor reads the icon, text
 * size, colour, style and text from XML attributes, falling back to dimension and colour
 * resources. All attributes are read before initView runs, so the inflated views receive values
 * that are already set. Pressing scales the whole view up to 1.05, and release or cancel restores
 * it.
 */
package com.renvivex.picbook.base.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.picbook.base.R

class CommonButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var iconView: ImageView? = null
    private var textView: TextView? = null
    private var iconResId: Int
    private var textSize: Float
    private var textColor: Int
    private var textStyle: String?
    private var textContent: String?

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CommonButton)
        // This is 0 when the attribute is unset, and setImageResource(0) then leaves the icon
        // empty.
        iconResId = array.getResourceId(R.styleable.CommonButton_iconResId, 0)
        // getDimension already returns density-scaled pixels, so the size is later applied in
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        textSize = array.getDimension(R.styleable.CommonButton_buttonTextSize,resources.getDimension(R.dimen.default_icon_button_text_size))
        textColor = array.getColor(R.styleable.CommonButton_buttonTextColor,resources.getColor(R.color.brand_main_text))
        textStyle = array.getString(R.styleable.CommonButton_buttonTextStyle)
        textContent = array.getString(R.styleable.CommonButton_buttonText)
        array.recycle()
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.base_widget_icon_button_view, this, true)
        iconView = view.findViewById(R.id.icon_button_iv)
        textView = view.findViewById(R.id.icon_button_tv)

        iconView!!.setImageResource(iconResId)
        textView!!.setTextColor(textColor)
        textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        textView!!.text = textContent

        // Any value other than exactly "bold" or "italic" gives NORMAL, including null when the
        // attribute is absent; the current typeface is kept as the family.
        textView!!.setTypeface(textView!!.typeface, when(textStyle){
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            else -> Typeface.NORMAL
        })

        setOnTouchListener { v, event ->
            when(event!!.action){
                MotionEvent.ACTION_DOWN-> {
                    v.scaleX = 1.05f
                    v.scaleY = 1.05f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL-> {
                    v.scaleX = 1.0f
                    v.scaleY = 1.0f
                }
            }
            // Returning false lets the view's own touch handling run, so a click listener on this
            // button still fires.
            false // 不消费触摸事件，继续传递
        }
    }
}
