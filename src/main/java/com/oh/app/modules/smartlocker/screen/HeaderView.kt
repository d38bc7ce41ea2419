package com.oh.app.modules.smartlocker.screen

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

/**
 * The lock screen's clock: the time over the date, refreshed by the screen's timer.
 */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var timer: Timer? = null
    @Volatile
    var isDestroyed = false
    /** The refresh posted last by the timer, cancelled when the screen goes. */
    var task: Runnable? = null

    val timeView = TextView(context).apply { textSize = 56f }
    val dateView = TextView(context).apply { textSize = 16f }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(timeView)
        addView(dateView)
    }

    fun refresh() {
        val now = Date()
        timeView.text = SimpleDateFormat("HH:mm", Locale.CHINA).format(now)
        dateView.text = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now)
    }

    fun updateLayout() {
        requestLayout()
    }
}
