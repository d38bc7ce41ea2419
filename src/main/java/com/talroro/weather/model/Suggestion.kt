/*
 * One suggestion entry; unknown JSON fields are ignored, and missing ones stay empty strings.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Suggestion(
    var title: String = "",
    var brief: String = "",
    var details: String = ""
)
