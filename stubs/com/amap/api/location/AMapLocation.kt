/* Stand-in for the AMap location SDK (a device and a service that can't be had here): the result of one fix. */
package com.amap.api.location

class AMapLocation {
    var city: String? = null
    var province: String? = null
    /** 0 for a fix with an address; 12 when no location provider is on; 6 when there is no fix or address. */
    var errorCode: Int = 0
    var errorInfo: String = "success"
}
