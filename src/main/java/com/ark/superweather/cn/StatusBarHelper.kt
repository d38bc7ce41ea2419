package com.ark.superweather.cn

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Lays a screen out under a transparent status bar.
 */
class StatusBarHelper private constructor(private val activity: Activity) {

    fun setTransparent() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    fun setFullscreenLayout() {
        activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    companion object {
        fun setupInNeeded(activity: Activity) = StatusBarHelper(activity)

        /** The status bar's height in pixels, which the content is padded by. */
        val statusBarHeight: Int
            get() = Resources.getSystem().let {
                val id = it.getIdentifier("status_bar_height", "dimen", "android")
                if (id == 0) 0 else it.getDimensionPixelSize(id)
            }
    }
}
