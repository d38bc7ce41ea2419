package com.oh.app.modules.smartlocker.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The slide hint of the lock screen, which flashes while it runs.
 */
class SlideFlashView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    var isRunning = false

    private val flash = object : Runnable {
        override fun run() {
            if (!isRunning) {
                alpha = 1f
                return
            }
            alpha = if (alpha < 1f) 1f else 0.4f
            postDelayed(this, 600)
        }
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        post(flash)
    }
}
