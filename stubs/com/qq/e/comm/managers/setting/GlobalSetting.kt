/* Stand-in for the GDT ad SDK: the channel the app reports is only logged. */
package com.qq.e.comm.managers.setting

import android.util.Log

object GlobalSetting {
    @JvmStatic
    fun setChannel(channel: Int) {
        Log.i("GlobalSetting", "channel $channel")
    }
}
