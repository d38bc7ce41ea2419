/* Stand-in for the AMap location SDK: receives each result of AMapLocationClient. */
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}
