package com.ark.superweather.cn

import android.util.Log

object Logger {
    fun log(message: String, e: Throwable) {
        Log.w("Logger", message + e, e)
    }
}
