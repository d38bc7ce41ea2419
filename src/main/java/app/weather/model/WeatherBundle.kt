/*
 * Groups one location with its observations, daily forecasts, per-station air-quality data and
 * alerts.
 */
package app.weather.model

import com.oh.app.repositories.weather.StationAqiData

data class WeatherBundle(
    val location: LocationInfo,
    val observations: List<ObservationRecord>,
    val dailyForecasts: List<DailyForecast>,
    val aqiStations: List<StationAqiData>,
    val alerts: List<AlertInfo>
)
