/*
 * Stand-in for the AMap location SDK (a device and a service that can't be had here).
 * startLocation takes the newest last fix of Android's enabled location providers, and the city and
 * province of that fix from android.location.Geocoder, and reports it on the main thread.
 */
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(private val context: Context) {
    private var listener: AMapLocationListener? = null
    var isStarted = false
        private set

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** The stand-in locates the same way whatever the options. */
    fun setLocationOption(option: AMapLocationClientOption) {}

    fun startLocation() {
        isStarted = true
        Handler(Looper.getMainLooper()).post {
            if (isStarted) listener?.onLocationChanged(locate())
        }
    }

    fun stopLocation() {
        isStarted = false
    }

    private fun locate(): AMapLocation {
        val result = AMapLocation()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true)
        if (providers.isEmpty()) {
            result.errorCode = 12
            result.errorInfo = "location service off"
            return result
        }
        val fix = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        val address = fix?.let { Geocoder(context).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull() }
        if (address == null) {
            result.errorCode = 6
            result.errorInfo = if (fix == null) "no location fix" else "no address for the fix"
        } else {
            result.city = address.locality
            result.province = address.adminArea
        }
        return result
    }
}
