/*
 * Picks a weather animation for the current region and loads it into a Lottie surface view. update
 * reads the region, its forecast and current weather, and stops early when the weather type
 * matches the one last applied. Otherwise it decides day or night from the first daily sunrise and
 * sunset, maps the condition code to an icon key, and maps that icon key to a preview key. Both
 * keys name a local preview, and when OhAds.isNatureUser() is false they also pick an animation
 * loaded from a URL. animationView must be assigned before update for anything to show.
 */
package app.weather.widget

import app.weather.client.TextHelper
import app.weather.model.ForecastDay
import app.weather.client.data.region.RegionPreferences
import app.weather.config.remote.value.UrlBuilder
import com.airbnb.lottie.LottieSurfaceView
import com.oh.ad.core.OhAds
import com.oh.app.repositories.OhWeather
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherIconUpdater {

    /**
     * Last weather applied, compared by type at the start of update. It is set before the view is
     * touched, so it changes even while animationView is null.
     */
    var currentWeather: ForecastDay? = null
    /**
     * Every call on this view is null-safe, so with no view assigned update still records
     * currentWeather but draws nothing.
     */
    var animationView: LottieSurfaceView? = null

    fun update() {
        // A missing region, forecast or current weather ends the call with no state changed.
        val region = RegionPreferences.instance.getCurrentRegion() ?: return
        val forecast = OhWeather.instance.getForecast(region.id) ?: return
        val weather = forecast.current?.weather ?: return

        // This check uses type, while the icon below is chosen from code, so a later weather with
        // the same type but a different code keeps the earlier icon.
        if (currentWeather?.type == weather.type) {
            return
        }

        // Both times come from the first daily entry. If either is missing, the night test below
        // yields false.
        val sunsetTime = forecast.daily.firstOrNull()?.sunset
        val sunriseTime = forecast.daily.firstOrNull()?.sunrise

        // Stored before the icon is chosen, so a later call with the same type returns at the
        // check above even if day has since turned to night.
        currentWeather = weather
        // Any exception while formatting or comparing is caught and treated as daytime.
        val isCurrentNight = kotlin.runCatching {
            if (null == sunsetTime || null == sunriseTime) {
                false
            } else {
                val timeFormat = SimpleDateFormat(TextHelper.decode(""), Locale.ENGLISH)
                val currentTime = timeFormat.format(Date())
                // The times are compared as strings, so this matches clock order only when the
                // formatted current time and the forecast times share one fixed-width layout.
                // Night spans midnight: any time later than sunset, or earlier than sunrise,
                // counts as night.
                currentTime > sunsetTime || currentTime < sunriseTime
            }
        }.getOrDefault(false)
        // Maps the condition code to an animation name, using night variants after dark
        val icon = if (isCurrentNight) {
            // The night and day tables differ only for CODE_0, CODE_1 and CODE_2, which give
            // ICON_NIGHT here instead of ICON_DAY, and for CODE_4 to CODE_8, which give
            // ICON_DEFAULT_NIGHT instead of ICON_DEFAULT. Every other code maps the same way in
            // both tables.
            when (weather.code) {
                ForecastDay.CODE_14 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_15 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_16 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_17 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_18 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_19 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_20 -> ForecastDay.ICON_CODES_10_TO_20

                ForecastDay.CODE_28 -> ForecastDay.ICON_CODES_26_TO_29
                ForecastDay.CODE_27 -> ForecastDay.ICON_CODES_26_TO_29
                ForecastDay.CODE_26 -> ForecastDay.ICON_CODES_26_TO_29

                ForecastDay.CODE_29 -> ForecastDay.ICON_CODES_26_TO_29

                ForecastDay.CODE_22 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_21 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_23 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_24 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_25 -> ForecastDay.ICON_CODES_21_TO_25

                ForecastDay.CODE_10 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_13 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_12 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_11 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_9 -> ForecastDay.ICON_CODE_9
                ForecastDay.CODE_38 -> ForecastDay.ICON_DAY

                ForecastDay.CODE_37 -> ForecastDay.ICON_DAY
                ForecastDay.CODE_1 -> ForecastDay.ICON_NIGHT
                ForecastDay.CODE_2 -> ForecastDay.ICON_NIGHT
                ForecastDay.CODE_4 -> ForecastDay.ICON_DEFAULT_NIGHT
                ForecastDay.CODE_30 -> ForecastDay.ICON_CODES_30_31
                ForecastDay.CODE_31 -> ForecastDay.ICON_CODES_30_31
                ForecastDay.CODE_0 -> ForecastDay.ICON_NIGHT
                ForecastDay.CODE_5 -> ForecastDay.ICON_DEFAULT_NIGHT
                ForecastDay.CODE_6 -> ForecastDay.ICON_DEFAULT_NIGHT
                ForecastDay.CODE_7 -> ForecastDay.ICON_DEFAULT_NIGHT
                ForecastDay.CODE_8 -> ForecastDay.ICON_DEFAULT_NIGHT
                ForecastDay.CODE_3 -> ForecastDay.ICON_NIGHT

                ForecastDay.CODE_34 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_35 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_36 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_32 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_33 -> ForecastDay.ICON_CODES_32_TO_36
                else -> ForecastDay.ICON_DEFAULT
            }
        } else {
            when (weather.code) {
                ForecastDay.CODE_14 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_15 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_16 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_17 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_18 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_19 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_20 -> ForecastDay.ICON_CODES_10_TO_20

                ForecastDay.CODE_28 -> ForecastDay.ICON_CODES_26_TO_29
                ForecastDay.CODE_27 -> ForecastDay.ICON_CODES_26_TO_29
                ForecastDay.CODE_26 -> ForecastDay.ICON_CODES_26_TO_29

                ForecastDay.CODE_29 -> ForecastDay.ICON_CODES_26_TO_29

                ForecastDay.CODE_22 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_21 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_23 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_24 -> ForecastDay.ICON_CODES_21_TO_25
                ForecastDay.CODE_25 -> ForecastDay.ICON_CODES_21_TO_25

                ForecastDay.CODE_10 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_13 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_12 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_11 -> ForecastDay.ICON_CODES_10_TO_20
                ForecastDay.CODE_9 -> ForecastDay.ICON_CODE_9
                ForecastDay.CODE_38 -> ForecastDay.ICON_DAY

                ForecastDay.CODE_37 -> ForecastDay.ICON_DAY
                ForecastDay.CODE_1 -> ForecastDay.ICON_DAY
                ForecastDay.CODE_2 -> ForecastDay.ICON_DAY
                ForecastDay.CODE_4 -> ForecastDay.ICON_DEFAULT
                ForecastDay.CODE_30 -> ForecastDay.ICON_CODES_30_31
                ForecastDay.CODE_31 -> ForecastDay.ICON_CODES_30_31
                ForecastDay.CODE_0 -> ForecastDay.ICON_DAY
                ForecastDay.CODE_5 -> ForecastDay.ICON_DEFAULT
                ForecastDay.CODE_6 -> ForecastDay.ICON_DEFAULT
                ForecastDay.CODE_7 -> ForecastDay.ICON_DEFAULT
                ForecastDay.CODE_8 -> ForecastDay.ICON_DEFAULT
                ForecastDay.CODE_3 -> ForecastDay.ICON_NIGHT

                ForecastDay.CODE_34 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_35 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_36 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_32 -> ForecastDay.ICON_CODES_32_TO_36
                ForecastDay.CODE_33 -> ForecastDay.ICON_CODES_32_TO_36
                else -> ForecastDay.ICON_DEFAULT
            }
        }

        // The preview key depends on the icon alone. For example, CODE_5 at night gives
        // ICON_DEFAULT_NIGHT and then PREVIEW_DEFAULT, the same preview as ICON_DEFAULT by day.
        // CODE_1 gives ICON_NIGHT or ICON_DAY, and both lead to PREVIEW_COMMON.
        val day = when (icon) {
            ForecastDay.ICON_DEFAULT_NIGHT,
            ForecastDay.ICON_DEFAULT -> ForecastDay.PREVIEW_DEFAULT
            ForecastDay.ICON_CODE_9 -> ForecastDay.PREVIEW_CODE_9
            ForecastDay.ICON_CODES_10_TO_20 -> ForecastDay.PREVIEW_CODES_10_TO_20
            ForecastDay.ICON_CODES_26_TO_29 -> ForecastDay.PREVIEW_CODES_26_TO_29
            ForecastDay.ICON_CODES_21_TO_25 -> ForecastDay.PREVIEW_CODES_21_TO_25
            ForecastDay.ICON_CODES_32_TO_36 -> ForecastDay.PREVIEW_CODES_32_TO_36
            ForecastDay.ICON_NIGHT,
            ForecastDay.ICON_CODES_30_31,
            ForecastDay.ICON_DAY -> ForecastDay.PREVIEW_COMMON
            else -> ""
        }

        animationView?.O0o()
        // The preview name joins decoded fixed parts with the icon and preview keys, so the local
        // resource follows the two keys computed above.
        animationView?.setPreviewResourceName("${TextHelper.decode("")}$icon${TextHelper.decode("")}$day")

        // Non-organic users also load the animation from the remote host
        if (!OhAds.isNatureUser()) {
            // Base location for remote animations, built from fixed parts. The icon key is
            // appended below as the file name.
            val drawableUrl = UrlBuilder.build(
                "",
                TextHelper.decode(""),
                TextHelper.decode("")
            )
            // Uses the same icon key as the preview name set above, so the local preview and the
            // remote animation describe one condition.
            animationView?.setAnimationFromUrl("${TextHelper.decode("")}$drawableUrl/$icon${TextHelper.decode("")}")
            animationView?.Ooo()
        }
    }
}
