/*
 * Holds promotion setting strings from the API, ignoring unknown JSON fields; each value defaults
 * to empty.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PromotionInfo(
    var gdtAppId: String = "",
    var gdtHomePr: String = "",
    var gdtHourlyPr: String = "",
    var gdtDaysPr: String = "",
    var gdtSuggestionsPr: String = ""
)
