/*
 * Tracks a drag that starts within leftEdgeSize pixels of the left edge and keeps the pulled
 * distance in pulled. It draws a disc of that diameter over the children. downX doubles as the
 * state: -1 means no swipe, and anything else means one is being tracked. Releasing at the full
 * edge size calls the listener and leaves the disc out; a shorter release or a cancel calls
 * close(LEFT).
 */
package com.sylelin.most.swipepanel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * A ConstraintLayout that follows a swipe from its left edge: a disc with the left drawable is
 * pulled out while the finger moves, and the full-swipe listener fires with [LEFT] once the swipe
 * has crossed the edge size.
 */
class ConstraintLayoutSwipePanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    fun interface OnFullSwipeListener {
        fun onFullSwipe(direction: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var leftDrawable: Drawable? = null
    private var leftEdgeSize = 0
    private var leftCenter = false
    private var listener: OnFullSwipeListener? = null
    private var downX = -1f
    private var downY = 0f
    private var pulled = 0f

    init {
        setWillNotDraw(false)
    }

    fun setLeftDrawable(drawableRes: Int) {
        leftDrawable = ContextCompat.getDrawable(context, drawableRes)
    }

    fun setLeftEdgeSize(size: Int) {
        leftEdgeSize = size
    }

    fun setLeftCenter(center: Boolean) {
        leftCenter = center
    }

    fun setLeftSwipeColor(color: Int) {
        paint.color = color
    }

    fun setOnFullSwipeListener(listener: OnFullSwipeListener) {
        this.listener = listener
    }

    /** Pulls the disc of [direction] back in. */
    fun close(direction: Int) {
        if (direction == LEFT) {
            pulled = 0f
            downX = -1f
            invalidate()
        }
    }

    /**
     * && binds before ||, so a down inside the edge strip is taken from the children at once.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        ev.actionMasked == MotionEvent.ACTION_DOWN && ev.x <= leftEdgeSize || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (event.x <= leftEdgeSize) {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (downX >= 0) {
                // Example: with edge 100 and a down at 20, a move to 90 gives 70; a move to 150 is
                // clamped to 100, which counts as a full swipe.
                pulled = (event.x - downX).coerceIn(0f, leftEdgeSize.toFloat())
                // Unless centered, the disc follows the finger's height.
                if (!leftCenter) downY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (downX >= 0) {
                if (event.actionMasked == MotionEvent.ACTION_UP && pulled >= leftEdgeSize) listener?.onFullSwipe(LEFT)
                else close(LEFT)
            }
        }
        // Returning true while a swipe is tracked keeps the later moves and the up coming here.
        return downX >= 0 || super.onTouchEvent(event)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (pulled <= 0f) return
        // pulled is the diameter: at 70 the disc has radius 35 and is centred 35 from the edge,
        // and the drawable is a 34-pixel square around that centre.
        val radius = pulled / 2
        val cy = if (leftCenter) height / 2f else downY
        canvas.drawCircle(radius, cy, radius, paint)
        leftDrawable?.let {
            val half = (radius / 2).toInt()
            it.setBounds(radius.toInt() - half, cy.toInt() - half, radius.toInt() + half, cy.toInt() + half)
            it.draw(canvas)
        }
    }

    companion object {
        const val LEFT = 0
    }
}
