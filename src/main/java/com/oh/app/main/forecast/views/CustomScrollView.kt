/*
 * Hands two pieces of scrolling control to callers: a callback that can block this scroll view
 * from intercepting touches, and a listener that receives the new vertical scroll offset after
 * every scroll change.
 */
package com.oh.app.main.forecast.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class CustomScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var topActionCallback: (() -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A callback returning true means never intercept. Returning false, or having no callback
        // set, falls back to the default ScrollView interception.
        return topActionCallback?.invoke()?.run {
            !this && super.onInterceptTouchEvent(ev)
        } ?: super.onInterceptTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.onScrolled(t)
    }

    fun setIsTopAction(isTopAction: () -> Boolean) {
        topActionCallback = isTopAction
    }

    fun setScrollChangedListener(listener: ScrollChangedListener) {
        scrollChangedListener = listener
    }

    private var scrollChangedListener: ScrollChangedListener? = null
    interface ScrollChangedListener {
        fun onScrolled(scrollY: Int)
    }
}
