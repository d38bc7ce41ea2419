package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The promotion info for each platform; only the Android one is read.
 */
data class PromotionInfoResponse(var result: Result? = null) : BaseResponse() {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Result(var android: PromotionInfo? = null)
}
