/*
 * Holds one place's full weather report: its location names and coordinates, current weather and
 * wind text, today's and tomorrow's forecasts, advice, warning and footer text, plus a formatted
 * update-time label.
 */
package app.weather.model

import app.weather.core.util.DateFormatter
import java.util.Date

/**
 * The fields are var, but timeLabel is set only in the constructor, so assigning updatedAt later
 * leaves the label unchanged; copy() builds a new instance and formats its own updatedAt again.
 */
data class DetailedWeatherReport(
    var updatedAt: Date,
    var cityName: String,
    var provinceName: String,
    var countryName: String,
    var districtName: String,
    var stationName: String,
    var latitude: String,
    var longitude: String,
    var weatherText: String,
    var windText: String,
    var today: ForecastDay,
    var tomorrow: ForecastDay,
    var advice: String,
    var warning: String,
    var footer: String
) {

    // Computed once from the initial update time.
    val timeLabel: String = DateFormatter.format(updatedAt)

}
