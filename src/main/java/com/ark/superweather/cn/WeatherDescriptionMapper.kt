package com.ark.superweather.cn

/**
 * The words for a weather code, the codes that the app's weather icons are named by.
 */
object WeatherDescriptionMapper {

    class Description(val text: String)

    private val texts = mapOf(0 to "晴", 4 to "多云", 9 to "阴", 13 to "小雨", 22 to "小雪")

    fun describe(code: Int) = Description(texts[code] ?: FallbackValue.value)
}
