/*
 * Models an outcome as Success holding data or Error holding a message; Error, typed Nothing, fits
 * any LiveResult.
 */
package com.talroro.weather.api

sealed class LiveResult<out R> {
    data class Success<out T>(val data: T) : LiveResult<T>()
    data class Error(val message: String) : LiveResult<Nothing>()
}
