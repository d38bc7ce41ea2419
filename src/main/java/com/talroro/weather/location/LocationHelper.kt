/*
 * Obtains a device location through the AMap client and reports successful fixes to a
 * LocationCallback. The constructor configures the client for high-accuracy mode and registers
 * this object as its listener. startMapLocation starts the client only when it is idle.
 * onLocationChanged stops the client after the first result, whether it succeeds or fails, so each
 * start ends after one fix.
 */
package com.talroro.weather.location

import android.content.Context
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener
import com.talroro.weather.util.MisUtil

class LocationHelper(val context: Context, private val callback: LocationCallback) :
    AMapLocationListener {

    companion object {
        /**
         * Falls back to the province when city is null or blank; for example, a result with an
         * empty city returns its province. One specific full name is then replaced by a shorter
         * form.
         */
        fun getCity(location: AMapLocation): String? {
            val city = location.city
            val result = if (city.isNullOrBlank()) {
                location.province
            } else {
                city
            }
            return if (result == "香港特别行政区") {
                "香港"
            } else {
                result
            }
        }
    }

    private val client: AMapLocationClient

    init {
        client = AMapLocationClient(context).apply {
            setLocationListener(this@LocationHelper)
            val option = AMapLocationClientOption().apply {
                locationMode = AMapLocationMode.Hight_Accuracy
                interval = 2000
            }
            setLocationOption(option)
        }
    }

    fun startMapLocation() {
        if (!client.isStarted) {
            client.startLocation()
        }
    }

    private fun stopMapLocation() {
        client.stopLocation()
    }

    override fun onLocationChanged(location: AMapLocation) {
        if (location.errorCode == 0) {
            callback.onLocationSuccess(location)
            stopMapLocation()
        } else {
            Log.e(
                "AmapError",
                "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo
            )
            // Error code 12 also shows a toast; every error path still stops the client.
            if (location.errorCode == 12) {
                MisUtil.showToast(context, "定位服务没有开启，请打开手机的定位服务开关")
            }
            stopMapLocation()
        }
    }

}
