/*
 * Builds a button from a FrameLayout with a drawable background and one centred text label.
 * Styling is read once from the WatchButton attributes in init, with defaults, and the setters
 * afterwards change only the label. Label clicks are forwarded to whichever lambda
 * setOnClickListener stored last.
 */
package com.sylelin.most.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SizeUtils
import com.sylelin.most.R
import com.sylelin.most.ext.onClickRxView

class WatchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mWatchDrawable: Drawable
    private val mWatchText: String
    private val mWatchTextColor: Int
    private val mWatchTextSize: Int
    private val mWatchTextBold: Boolean
    private val mTextView: AppCompatTextView
    private var mBlockCall: ((View) -> Unit)? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WatchButton)
        // Without a wbDrawable attribute, the frame falls back to the bundled moon drawable.
        mWatchDrawable = typedArray.getDrawable(R.styleable.WatchButton_wbDrawable)
            ?: ResourceUtils.getDrawable(R.drawable.ic_btn_moon_yellow)
        mWatchText = typedArray.getString(R.styleable.WatchButton_wbText) ?: ""
        mWatchTextColor = typedArray.getColor(R.styleable.WatchButton_wbTextColor, Color.WHITE)
        // The result is in pixels, so the 23dp default is converted to pixels first.
        mWatchTextSize = typedArray.getDimensionPixelSize(
            R.styleable.WatchButton_wbTextSize, SizeUtils.dp2px(23f)
        )
        mWatchTextBold = typedArray.getBoolean(R.styleable.WatchButton_wbTextBold, false)
        typedArray.recycle()
        mTextView = AppCompatTextView(context).apply {
            // The label keeps its own size and sits centred inside the frame.
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            text = mWatchText
            setTextColor(mWatchTextColor)
            // The size is already in pixels, so the unit must be PX to avoid scaling it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mWatchTextSize.toFloat())
            paint.isFakeBoldText = mWatchTextBold
        }
        background = mWatchDrawable
        addView(mTextView)
        // The listener sits on the label, not the frame, so only the label's area reacts.
        // mBlockCall is read at click time, and nothing happens while it is null.
        mTextView.onClickRxView { mBlockCall?.invoke(it) }
    }

    fun setWatchButtonText(str: String) {
        mTextView.setText(str)
    }

    fun setWatchButtonTextColor(color: Int) {
        mTextView.setTextColor(color)
    }

    fun setWatchButtonTextBold(bold: Boolean) {
        mTextView.paint.isFakeBoldText = bold
    }

    fun setWatchButtonTextSize(textSize: Int) {
        // The one-argument overload reads the value as sp, not as pixels like init does.
        mTextView.setTextSize(textSize.toFloat())
    }

    fun setOnClickListener(block: (View) -> Unit) {
        this.mBlockCall = block
    }
}
