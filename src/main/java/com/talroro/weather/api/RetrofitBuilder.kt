package com.talroro.weather.api

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

object RetrofitBuilder {

    private const val DOMAIN = "https://www.skyline.example"
    /**
     * The trailing slash is required, because Retrofit rejects a base URL whose path lacks one.
     */
    private const val BASE_URL = "$DOMAIN/api/"

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }

    /**
     * Created once, on first access of the object.
     */
    val reqUtil: ReqUtil = getRetrofit().create(ReqUtil::class.java)

}
