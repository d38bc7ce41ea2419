package com.ark.superweather.cn

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main thread; a task not yet run can be cancelled.
 */
object TaskManager {
    private val handler = Handler(Looper.getMainLooper())

    fun runOnMain(task: Runnable) {
        handler.post(task)
    }

    fun cancel(task: Runnable?) {
        task?.let { handler.removeCallbacks(it) }
    }
}
