/*
 * Stand-in for the weather API (https://www.skyline.example/api/, a server that can't be had here).
 * It answers search-location, pr-info-v3, weather-v2, weather-hourly and suggestions-v2 in the
 * {status, message, result} shapes that the app's models read, from the raw values of a few cities
 * in weather-data.json: dates, week days and hours are counted from the request's time, and the
 * display texts are made from the raw numbers. An unknown city answers status 100 with a message.
 */
package weatherapi

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherApiServer(port: Int = 0) {

    private val mapper = ObjectMapper()
    private val data: JsonNode = mapper.readTree(WeatherApiServer::class.java.getResource("/weather-data.json"))
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The domain to give the app as its API domain. */
    val domain: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/api/") { exchange -> answer(exchange) }
    }

    fun start(): WeatherApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val endpoint = exchange.requestURI.path.removePrefix("/api/")
        val body = if (endpoint == "search-location") {
            val keyword = query["name"].orEmpty()
            success(cities().filter { keyword.isNotEmpty() && keyword in it["name"].asText() }
                .map { mapOf("name" to it["name"].asText()) })
        } else if (endpoint == "pr-info-v3") {
            success(mapOf("android" to data["promotion"]))
        } else {
            val name = query["city"].orEmpty()
            val city = cities().firstOrNull { it["name"].asText() == name.removeSuffix("市") }
            when {
                endpoint !in setOf("weather-v2", "weather-hourly", "suggestions-v2") -> null
                city == null -> mapOf("status" to 100, "message" to "没有城市“$name”的天气", "result" to emptyList<Any>())
                endpoint == "weather-v2" -> success(days(city))
                endpoint == "weather-hourly" -> success(hours(city))
                else -> success(city["suggestions"].map {
                    mapOf("title" to it[0].asText(), "brief" to it[1].asText(), "details" to it[2].asText())
                })
            }
        }
        val bytes = if (body == null) ByteArray(0) else mapper.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun cities() = data["cities"].toList()

    private fun success(result: Any) = mapOf("status" to 0, "message" to "", "result" to result)

    private fun text(code: String) = data["weatherCodes"][code].asText()

    private fun days(city: JsonNode): List<Map<String, String>> {
        val day = Calendar.getInstance()
        val current = "${city["current"].asInt()}°"
        val currentDesc = text(city["currentCode"].asText())
        return city["days"].map { d ->
            val (high, low, aqi) = listOf(d[0].asInt(), d[1].asInt(), d[3].asInt())
            val code = d[2].asText()
            mapOf("date" to SimpleDateFormat("MM/dd", Locale.CHINA).format(day.time),
                "weekDate" to SimpleDateFormat("EEE", Locale.CHINA).format(day.time),
                "high" to "$high°", "highRaw" to "$high", "low" to "$low°", "lowRaw" to "$low",
                "current" to current, "currentDesc" to currentDesc,
                "desc" to text(code), "code" to code, "quality" to quality(aqi)
            ).also { day.add(Calendar.DATE, 1) }
        }
    }

    private fun hours(city: JsonNode): List<Map<String, String>> {
        val hour = Calendar.getInstance()
        return city["hours"].map { h ->
            mapOf("time" to SimpleDateFormat("HH:00", Locale.CHINA).format(hour.time),
                "text" to text(h[1].asText()), "code" to h[1].asText(), "temperature" to "${h[0].asInt()}°",
                "humidity" to "${h[2].asInt()}%", "windDirection" to "${h[3].asText()}风",
                "windSpeed" to "${h[4].asInt()}km/h"
            ).also { hour.add(Calendar.HOUR_OF_DAY, 1) }
        }
    }

    /** The air-quality level of an AQI value, in the words that the app's ObjectUtil matches. */
    private fun quality(aqi: Int) = when {
        aqi <= 50 -> "优"
        aqi <= 100 -> "良"
        aqi <= 150 -> "轻度污染"
        aqi <= 200 -> "中度污染"
        aqi <= 300 -> "重度污染"
        else -> "严重污染"
    }
}
