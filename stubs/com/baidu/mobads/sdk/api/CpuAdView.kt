/* Stand-in for the Baidu ad SDK's news feed view (an ad service that can't be had here): a plain placeholder that says what it would show. */
package com.baidu.mobads.sdk.api

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.widget.TextView

@SuppressLint("ViewConstructor")
class CpuAdView(context: Context, private val appId: String, private val channelId: Int,
                param: CPUWebAdRequestParam, listener: CpuAdViewInternalStatusListener) : TextView(context) {

    interface CpuAdViewInternalStatusListener {
        fun loadDataError(message: String)
        fun onAdClick()
        fun onContentClick()
        fun onAdImpression(impression: String?)
        fun onContentImpression(impression: String?)
    }

    init {
        setTextColor(Color.WHITE)
    }

    fun requestData() {
        text = "资讯 $appId / $channelId"
    }

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {
        text = ""
    }

    /** The feed keeps no pages of its own, so the back key is left to the screen. */
    fun onKeyBackDown(keyCode: Int, event: KeyEvent?) = false
}
