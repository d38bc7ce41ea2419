/*
 * API response whose result list defaults to empty; status and message come from BaseResponse.
 */
package com.talroro.weather.model

data class LocationResponse(var result: List<Location> = emptyList()) : BaseResponse()
