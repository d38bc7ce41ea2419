package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Weather result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Weather(
    var date: String = "",
    var weekDate: String = "",
    var high: String = "",
    var highRaw: String = "",
    var low: String = "",
    var lowRaw: String = "",
    var current: String = "",
    var currentDesc: String = "",
    var desc: String = "",
    var code: String = "",
    var quality: String = ""
)
