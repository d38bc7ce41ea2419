@file:JvmName("ReqUtilKt")

package com.talroro.weather.api

/**
 * Query parameter names shared by ReqUtil; renaming one changes the request URL.
 */
const val CITY = "city"

const val NAME = "name"
