package com.ark.superweather.cn

import android.os.PowerManager
import com.oh.app.modules.smartlocker.screen.Zodiac4Activity

/**
 * The lock screen's news check, made again later for an attempt that found the screen off.
 */
class ScreenOnChecker(private val activity: Zodiac4Activity, private val powerManager: PowerManager,
                      private val time: Long) : Runnable {
    override fun run() {
        if (powerManager.isInteractive) {
            activity.lastCheckTime = time
            EventTracker.track("ad_smartlock_should_viewed2", null)
        }
    }
}
