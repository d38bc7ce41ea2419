/*
 * Declares the HTTP endpoints as Retrofit suspend functions. Each returns the raw Response, so
 * callers can check the HTTP status before reading the parsed body. Paths are relative and resolve
 * against the base URL given where the interface is instantiated. The three weather calls share
 * the CITY query key.
 */
package com.talroro.weather.api

import com.talroro.weather.model.LocationResponse
import com.talroro.weather.model.PromotionInfoResponse
import com.talroro.weather.model.SuggestionResponse
import com.talroro.weather.model.WeatherHourlyResponse
import com.talroro.weather.model.WeatherResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

const val CITY = "city"

const val NAME = "name"

interface ReqUtil {

    @GET("search-location")
    suspend fun reqLocations(
        @Query(NAME) keyword: String
    ): Response<LocationResponse>

    @GET("pr-info-v3")
    suspend fun reqPromotion(): Response<PromotionInfoResponse>

    @GET("weather-v2")
    suspend fun reqWeatherHome(@Query(CITY) city: String): Response<WeatherResponse>

    @GET("weather-hourly")
    suspend fun reqWeatherHourly(@Query(CITY) city: String): Response<WeatherHourlyResponse>

    @GET("suggestions-v2")
    suspend fun reqWeatherSuggestions(@Query(CITY) city: String): Response<SuggestionResponse>

}
