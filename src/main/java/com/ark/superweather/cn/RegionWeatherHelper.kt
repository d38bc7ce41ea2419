package com.ark.superweather.cn

/**
 * Holds each region's forecast and local time, by region id, for whoever sets them.
 */
object RegionWeatherHelper {

    class Today(val lifeIndexType: Int, val windDirection: String, val windLevel: String, val description: String)

    class TemperatureRange(val high: String, val low: String)

    class Forecast(val today: Today?, val temperatureRanges: List<TemperatureRange>)

    val forecasts = mutableMapOf<String, Forecast>()
    val localTimes = mutableMapOf<String, Long>()

    fun forecast(regionId: String): Forecast? = forecasts[regionId]

    /**
     * Throws NoSuchElementException for a region whose local time was never set.
     */
    fun localTimeMillis(regionId: String): Long = localTimes.getValue(regionId)
}
