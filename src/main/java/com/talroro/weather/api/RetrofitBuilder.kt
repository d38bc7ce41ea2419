/*
 * Builds one Retrofit instance with a Jackson converter and exposes the ReqUtil implementation it
 * generates.
 */
package com.talroro.weather.api

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

object RetrofitBuilder {

    /**
     * The system property "weather.api.domain" points the app at another server.
     */
    private val DOMAIN = System.getProperty("weather.api.domain") ?: "https://www.skyline.example"
    /**
     * The trailing slash is required: Retrofit rejects a base URL without one, and relative
     * endpoint paths resolve beneath it.
     */
    private val BASE_URL = "$DOMAIN/api/"

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }

    /**
     * Created once when the object initializes, so every caller shares it.
     */
    val reqUtil: ReqUtil = getRetrofit().create(ReqUtil::class.java)

}
