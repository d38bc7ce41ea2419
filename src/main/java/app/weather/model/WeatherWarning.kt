/*
 * Carries one issued weather warning and the areas it covers.
 */
package app.weather.model

import java.util.Date

data class WeatherWarning(
    val issuedAt: Date,
    val title: String,
    val summary: String,
    val source: String,
    val areas: List<String>,
    val detail: String
)
