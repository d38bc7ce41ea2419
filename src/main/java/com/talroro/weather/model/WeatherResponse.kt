/*
 * Data model holding a list of Weather results, empty by default, extending BaseResponse.
 */
package com.talroro.weather.model

data class WeatherResponse(
        var result: List<Weather> = listOf()
) : BaseResponse()
