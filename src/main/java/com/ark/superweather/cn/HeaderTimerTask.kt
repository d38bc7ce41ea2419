package com.ark.superweather.cn

import com.oh.app.modules.smartlocker.screen.HeaderView
import java.util.TimerTask

/**
 * Refreshes the lock screen's header on the main thread at each tick of its timer.
 */
class HeaderTimerTask(private val headerView: HeaderView) : TimerTask() {
    override fun run() {
        if (headerView.isDestroyed) return
        val task = Runnable { if (!headerView.isDestroyed) headerView.refresh() }
        headerView.task = task
        TaskManager.runOnMain(task)
    }
}
