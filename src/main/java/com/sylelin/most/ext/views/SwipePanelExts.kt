/*
 * Sets up the left edge of a ConstraintLayoutSwipePanel in one call: drawable, edge width, centred
 * icon and a tint resolved from a color resource. It then registers a full-swipe handler that
 * closes the panel before calling the caller's callback.
 */
package com.sylelin.most.ext.views

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.sylelin.most.R
import com.sylelin.most.swipepanel.ConstraintLayoutSwipePanel

/**
 * 设置滑动侧边栏
 * edgeSize = 80dp
 * src = R.mipmap.base_back
 * color = R.color.color_2d2d2d
 */
fun ConstraintLayoutSwipePanel.setSwipePanel(
    edgeSize: Int = SizeUtils.dp2px(80f),
    src: Int = R.mipmap.base_back,
    color: Int = R.color.color_2d2d2d,
    onSwipeListener: (closeIndex: Int) -> Unit
) {
    setLeftDrawable(src)
    setLeftEdgeSize(edgeSize)
    setLeftCenter(true)
    setLeftSwipeColor(ColorUtils.getColor(color))
    setOnFullSwipeListener {
        // Closes the panel first, so the callback runs after the close, with the same index.
        close(it)
        onSwipeListener(it)
    }
}
