package com.talroro.weather.location

import com.amap.api.location.AMapLocation

/**
 * Receives the location fix that LocationHelper got without an error.
 */
interface LocationCallback {
    fun onLocationSuccess(location: AMapLocation)
}
