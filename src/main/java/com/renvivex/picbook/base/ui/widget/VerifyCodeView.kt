/*
 * Collects a six-character code through an EditText whose cursor is hidden and shows each typed
 * character in its own TextView cell. A text watcher runs on every change. It copies the text into
 * editContent, tells the optional listener whether the input is complete, and then refreshes all
 * six cells. Clearing empties the EditText, which triggers the watcher, so the listener gets
 * invalidContent and every cell is blanked.
 */
package com.renvivex.picbook.base.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.picbook.base.R

class VerifyCodeView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RelativeLayout(context, attrs, defStyleAttr) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context) : this(context, null, 0)

  companion object {
    // Must equal the number of cells in textViews, since the refresh loop indexes that array up to
    // MAX.
    private const val MAX = 6
  }

  private val textViews: Array<TextView>

  private var inputCompleteListener: InputCompleteListener? = null

  val editText: EditText
  /**
   * Stays null until the first text change and is then always the full EditText text.
   */
  var editContent: String? = null
    private set

  init {
    inflate(context, R.layout.base_widget_verify_code_edit_view, this)
    textViews = arrayOf(
        findViewById<TextView>(R.id.tv_0),
        findViewById<TextView>(R.id.tv_1),
        findViewById<TextView>(R.id.tv_2),
        findViewById<TextView>(R.id.tv_3),
        findViewById<TextView>(R.id.tv_4),
        findViewById<TextView>(R.id.tv_5)
    )

    editText = findViewById<EditText>(R.id.edit_text_view)
    editText.setCursorVisible(false)

    this.setEditTextListener()
  }

  private fun setEditTextListener() {
    editText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int,
          after: Int) {
      }

      override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int,
          count: Int) {
      }

      override fun afterTextChanged(editable: Editable) {
        editContent = editText.text.toString()
        inputCompleteListener?.let {
          // Four characters give invalidContent and six give inputComplete. Seven also give
          // inputComplete, but only the first six are shown.
          if (editContent!!.length >= MAX) {
            it.inputComplete()
          } else {
            it.invalidContent()
          }
        }
        // For "12", cells 0 and 1 show "1" and "2" and cells 2 through 5 are set to empty.
        for (i in 0 until MAX) {
          if (i < editContent!!.length) {
            textViews[i].text = editContent!!.get(i).toString()
          } else {
            textViews[i].text = ""
          }
        }
      }
    })
  }

  fun setInputCompleteListener(inputCompleteListener: InputCompleteListener) {
    this.inputCompleteListener = inputCompleteListener
  }

  fun clear() {
    // Setting empty text runs afterTextChanged, which both notifies the listener and blanks the
    // cells.
    editText.setText("")
  }

  fun clearText() = clear()

  interface InputCompleteListener {

    fun inputComplete()

    fun invalidContent()
  }
}
