package com.ark.superweather.cn

import com.talroro.weather.App
import com.umeng.analytics.MobclickAgent

/**
 * Hands events on to the app's analytics, which take the event name alone.
 */
object EventTracker {
    fun track(name: String, params: Map<String, String>?) {
        MobclickAgent.onEvent(App.context, name)
    }
}
