/* Stand-in for Umeng analytics (a service that can't be had here): events are written to the log. */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event $eventId from ${context.packageName}")
    }
}
