/*
 * One hourly weather reading, with every value stored as text.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Extra JSON keys are skipped rather than failing parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WeatherHourly(
    var time: String = "",
    var text: String = "",
    var code: String = "",
    var temperature: String = "",
    var humidity: String = "",
    var windDirection: String = "",
    var windSpeed: String = ""
)
