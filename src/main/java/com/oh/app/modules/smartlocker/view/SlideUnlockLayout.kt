package com.oh.app.modules.smartlocker.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Follows a drag up or to the right, where that direction is enabled. When the finger is lifted it
 * reports the direction: 1 up or 2 right for a drag past a third of the layout, 0 for a shorter one.
 */
class SlideUnlockLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SlideListener {
        fun onSlide(direction: Int)
    }

    var isSliding = false
    private var upEnabled = true
    private var rightEnabled = true
    private var listener: SlideListener? = null
    private var downX = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setUpEnabled(enabled: Boolean) {
        upEnabled = enabled
    }

    fun setRightEnabled(enabled: Boolean) {
        rightEnabled = enabled
    }

    fun setSlideListener(listener: SlideListener) {
        this.listener = listener
    }

    private fun dx(ev: MotionEvent) = if (rightEnabled) (ev.x - downX).coerceAtLeast(0f) else 0f

    private fun dy(ev: MotionEvent) = if (upEnabled) (downY - ev.y).coerceAtLeast(0f) else 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        }
        return ev.actionMasked == MotionEvent.ACTION_MOVE && (dx(ev) > touchSlop || dy(ev) > touchSlop)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val dx = dx(ev)
        val dy = dy(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                isSliding = true
                if (dx >= dy) scrollTo(-dx.toInt(), 0) else scrollTo(0, dy.toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val direction = when {
                    dx >= dy && dx > width / 3f -> 2
                    dy > dx && dy > height / 3f -> 1
                    else -> 0
                }
                listener?.onSlide(direction)
            }
        }
        return true
    }
}
