/* Stand-in for the AMap location SDK: the options are kept, and the stand-in client reads none of them. */
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
    var interval: Long = 2000
}
