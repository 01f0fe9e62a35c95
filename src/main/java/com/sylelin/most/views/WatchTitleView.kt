/*
 * Reads the wtText, wtTextColor and wtTextSize attributes of a LinearLayoutCompat into fields,
 * defaulting to empty text, white and 30sp.
 */
package com.sylelin.most.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.LinearLayoutCompat

import com.blankj.utilcode.util.SizeUtils
import com.sylelin.most.R

class WatchTitleView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : LinearLayoutCompat(context, attr) {

    private val mTitle: String
    private val mTitleColor: Int
    private val mTitleSize: Int

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.WatchTitleView)
        mTitle = typedArray.getString(R.styleable.WatchTitleView_wtText) ?: ""
        mTitleColor = typedArray.getColor(R.styleable.WatchTitleView_wtTextColor, Color.WHITE)
        // getDimensionPixelSize yields pixels, so the 30sp default is converted with sp2px to
        // match.
        mTitleSize = typedArray.getDimensionPixelSize(
            R.styleable.WatchTitleView_wtTextSize, SizeUtils.sp2px(30f)
        )
        // Recycle only after the last attribute read.
        typedArray.recycle()
    }
}
