/*
 * Describes one station observation, with readings kept as strings, and derives a time label, a
 * key and a sort index once when it is built.
 */
package app.weather.model

import app.weather.core.util.DateFormatter
import app.weather.core.util.TextKeys
import java.util.Date

data class ObservationRecord(
    val observedAt: Date,
    val stationName: String,
    val city: String,
    val province: String,
    val temperature: String,
    val humidity: String,
    val windSpeed: String,
    val windDirection: String
) {

    // Derived values; not part of equals/hashCode/toString.
    val timeLabel: String = DateFormatter.format(observedAt)
    val key: String = TextKeys.keyOf(stationName)
    /**
     * Property initializers run in declaration order, so key must stay declared above this line
     * for sortIndex to read it.
     */
    val sortIndex: Int = TextKeys.sortIndexOf(key)

}
