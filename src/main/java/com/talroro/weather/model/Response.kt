/*
 * Status codes compared against BaseResponse.status; zero marks success.
 */
package com.talroro.weather.model

const val STATUS_SUCCESS = 0
const val STATUS_FAILURE = 100
