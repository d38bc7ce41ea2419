/*
 * Holds the status and message shared by API responses; success means status equals
 * STATUS_SUCCESS.
 */
package com.talroro.weather.model

open class BaseResponse(var status: Int = 0, var message: String = "") {
    val isSuccessful: Boolean get() = status == STATUS_SUCCESS
}
