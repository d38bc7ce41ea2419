package com.talroro.weather.model

/**
 * Weather hourly response.
 */
data class WeatherHourlyResponse(
    var result: List<WeatherHourly> = listOf()
) : BaseResponse()
