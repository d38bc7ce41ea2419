/* Stand-in for Umeng's common SDK (a service that can't be had here): the device id is Android's ANDROID_ID. */
package com.umeng.commonsdk.statistics.common

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceConfig {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceIdForGeneral(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
