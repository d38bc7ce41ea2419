/*
 * Provides a ViewPager whose height is forced to its grandparent's height and whose paging can be
 * switched off through canScroll.
 */
package com.oh.app.main.forecast.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    var canScroll = true
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When the grandparent is a View, its current height replaces the incoming height spec as
        // an EXACTLY spec. Before the grandparent's first layout that height is zero, so the pager
        // measures to zero height.
        val grandParent = parent?.parent
        if (grandParent != null && grandParent is View) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(grandParent.height, MeasureSpec.EXACTLY)
            )
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * With canScroll false, the pager neither consumes nor intercepts touches, so swiping cannot
     * change pages.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(ev)
    }
}
