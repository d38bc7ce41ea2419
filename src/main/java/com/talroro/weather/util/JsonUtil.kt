/*
 * Converts between JSON text and the app's Location and Weather models with Jackson. Each method
 * builds its own ObjectMapper, so the inclusion setting in transformToJsonString does not affect
 * reading. When a conversion fails, each method prints the stack trace and returns null instead of
 * throwing, so callers must handle a null result.
 */
package com.talroro.weather.util

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather

import java.io.IOException

object JsonUtil {

    fun transformToJsonString(obj: Any): String? {
        val mapper = ObjectMapper()
        // NON_EMPTY leaves out properties that are null or empty, such as an empty list, so they
        // are missing from the JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        return try {
            mapper.writeValueAsString(obj)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            null
        }
    }

    fun transformToWeatherList(json: String): List<Weather>? {
        val mapper = ObjectMapper()
        return try {
            // The anonymous TypeReference keeps the element type at runtime, so elements become
            // Weather objects rather than maps.
            mapper.readValue(json, object : TypeReference<List<Weather>>() {})
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun transformToLocationList(json: String): List<Location>? {
        val mapper = ObjectMapper()
        return try {
            // A malformed string or a non-array top-level value ends up in the catch and yields
            // null.
            mapper.readValue(json, object : TypeReference<List<Location>>() {})
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun transformToLocation(json: String): Location? {
        val mapper = ObjectMapper()
        return try {
            mapper.readValue(json, Location::class.java)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            null
        }
    }

}
