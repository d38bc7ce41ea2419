/*
 * Shows a detail screen for one life-index item passed in through an intent extra, next to the
 * current region's weather summary and a banner ad. The companion's start puts the item into the
 * intent, and onCreate reads it back under the same key. onCreate then sets up a transparent
 * fullscreen status bar, the toolbar and the ad view, and fills in the region, update time,
 * weather subtitle and the item's icon, title, body and suggestion text. Those weather and item
 * fields are filled only when a current region and its forecast both exist. onDestroy releases the
 * ad view made in onCreate, and the toolbar's up button closes the screen.
 */
package com.oh.app.main.aqi.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ark.superweather.cn.ActivityLifeIndexBinding
import com.ark.superweather.cn.BaseActivity
import com.ark.superweather.cn.FallbackValue
import com.ark.superweather.cn.LifeIndexItem
import com.ark.superweather.cn.LifeIndexType
import com.ark.superweather.cn.RegionManager
import com.ark.superweather.cn.RegionWeatherHelper
import com.ark.superweather.cn.StatusBarHelper
import com.ark.superweather.cn.WeatherDescriptionMapper
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.talroro.weather.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LifeIndexActivity : BaseActivity() {

    private lateinit var binding: ActivityLifeIndexBinding
    private lateinit var lifeIndexItem: LifeIndexItem
    /**
     * Created in onCreate and released in onDestroy, so it is null only before onCreate runs.
     */
    private var adView: OhExpressAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLifeIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The intent must carry a LifeIndexItem under this key, or the non-null cast throws. This
        // must run before the region block below, which reads lifeIndexItem.
        lifeIndexItem = intent?.getSerializableExtra(EXTRA_KEY_LIFE_INDEX_TYPE) as LifeIndexItem

        StatusBarHelper.setupInNeeded(this).apply {
            setTransparent()
            setFullscreenLayout()
        }
        // The layout is drawn fullscreen behind a transparent status bar. Top padding equal to the
        // status bar height keeps the content below it.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // The toolbar's own title is cleared because the screen title is shown in headerTitleLabel
        // instead.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adView = OhExpressAdView(this, "BannerInApp150")
        binding.expressAdContainer.addView(adView)

        // Both the current region and its forecast must be non-null. Otherwise every label below
        // keeps its layout default.
        RegionManager.manager.currentRegion()?.let { region ->
            (RegionWeatherHelper.forecast(region.id))?.let { forecast ->
                binding.regionLabel.text = region.name
                // Formats the region's local time as 24-hour HH:mm, so 14:05 shows as "14:05". If
                // anything inside runCatching throws, FallbackValue.value is shown instead.
                binding.updateTimeLabel.text =
                    getString(
                        R.string.aqi_update_time_desc,
                        runCatching {
                            (SimpleDateFormat(
                                "HH:mm",
                                Locale.ENGLISH
                            ).format(Date(RegionWeatherHelper.localTimeMillis(region.id))))
                        }.getOrDefault(FallbackValue.value),
                    )
                val today = forecast.today
                // Stays empty when today or its lifeIndexType is null, so the subtitle then starts
                // directly with the temperatures or description.
                var weather = ""
                today?.lifeIndexType?.let {
                    weather = WeatherDescriptionMapper.describe(it).text
                }
                // Builds the wind text in Chinese. For example, direction "东" and level "3" give
                // "东风3级". With String.format, a null field prints as "null".
                val windDescription = String.format(
                    "%s风%s级",
                    today?.windDirection,
                    today?.windLevel,
                )
                val highTemperature: String
                val lowTemperature: String
                // Only the entry at index 1 is read, so at least two ranges are needed. With
                // fewer, both strings stay empty and the subtitle falls back to today's
                // description.
                if (forecast.temperatureRanges.size >= 2) {
                    highTemperature = forecast.temperatureRanges[1].high
                    lowTemperature = forecast.temperatureRanges[1].low
                } else {
                    highTemperature = ""
                    lowTemperature = ""
                }
                // Both temperatures must be non-empty. For example, weather "晴", low "12" and high
                // "20" give "晴12~20°", then a newline and the wind text.
                if (highTemperature.isNotEmpty() && lowTemperature.isNotEmpty()) {
                    binding.lifeIndexSubtitle.text =
                        "$weather$lowTemperature~$highTemperature°\n$windDescription"
                } else {
                    binding.lifeIndexSubtitle.text =
                        "$weather${today?.description}\n$windDescription"
                }
                binding.headerTitleLabel.text = lifeIndexItem.type.title
                binding.lifeIndexIcon.setImageResource(lifeIndexItem.type.iconRes)
                binding.lifeIndexTitle.text = lifeIndexItem.title
                binding.lifeIndexBody.text = lifeIndexItem.body
                // Picks the suggestion string resource that matches the item's type. Any type not
                // listed gives empty text.
                val suggest = when (lifeIndexItem.type) {
                    LifeIndexType.AC -> App.context.getString(R.string.aqi_life_index_suggest_ac)
                    LifeIndexType.AIR_POLLUTION -> App.context.getString(R.string.aqi_life_index_suggest_air_pollution)
                    LifeIndexType.AIRING -> App.context.getString(R.string.aqi_life_index_suggest_airing)
                    LifeIndexType.ALLERGY -> App.context.getString(R.string.aqi_life_index_suggest_allergy)
                    LifeIndexType.BEER -> App.context.getString(R.string.aqi_life_index_suggest_beer)
                    LifeIndexType.BOATING -> App.context.getString(R.string.aqi_life_index_suggest_boating)
                    LifeIndexType.CAR_WASHING -> App.context.getString(R.string.aqi_life_index_suggest_car_washing)
                    LifeIndexType.CHILL -> App.context.getString(R.string.aqi_life_index_suggest_chill)
                    LifeIndexType.COMFORT -> App.context.getString(R.string.aqi_life_index_suggest_comfort)
                    LifeIndexType.DATING -> App.context.getString(R.string.aqi_life_index_suggest_dating)
                    LifeIndexType.DRESSING -> App.context.getString(R.string.aqi_life_index_suggest_dressing)
                    LifeIndexType.FISHING -> App.context.getString(R.string.aqi_life_index_suggest_fishing)
                    LifeIndexType.FLU -> App.context.getString(R.string.aqi_life_index_suggest_flu)
                    LifeIndexType.HAIR_DRESSING -> App.context.getString(R.string.aqi_life_index_suggest_hair_dressing)
                    LifeIndexType.KITE_FLYING -> App.context.getString(R.string.aqi_life_index_suggest_kite_flying)
                    LifeIndexType.MAKEUP -> App.context.getString(R.string.aqi_life_index_suggest_makeup)
                    LifeIndexType.MOOD -> App.context.getString(R.string.aqi_life_index_suggest_mood)
                    LifeIndexType.MORNING_SPORT -> App.context.getString(R.string.aqi_life_index_suggest_morning_sport)
                    LifeIndexType.NIGHT_LIFE -> App.context.getString(R.string.aqi_life_index_suggest_night_life)
                    LifeIndexType.ROAD_CONDITION -> App.context.getString(R.string.aqi_life_index_suggest_road_condition)
                    LifeIndexType.SHOPPING -> App.context.getString(R.string.aqi_life_index_suggest_shopping)
                    LifeIndexType.SPORT -> App.context.getString(R.string.aqi_life_index_suggest_sport)
                    LifeIndexType.SUNSCREEN -> App.context.getString(R.string.aqi_life_index_suggest_sunscreen)
                    LifeIndexType.TRAFFIC -> App.context.getString(R.string.aqi_life_index_suggest_traffic)
                    LifeIndexType.TRAVEL -> App.context.getString(R.string.aqi_life_index_suggest_travel)
                    LifeIndexType.UMBRELLA -> App.context.getString(R.string.aqi_life_index_suggest_umbrella)
                    LifeIndexType.UV -> App.context.getString(R.string.aqi_life_index_suggest_uv)
                    else -> ""
                }
                binding.lifeIndexSuggest.text = suggest
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad view that onCreate created and attached to the container.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow (android.R.id.home) is handled here. The call still falls through to
        // super for every item.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The same key is used by putExtra in start and by getSerializableExtra in onCreate.
         */
        private const val EXTRA_KEY_LIFE_INDEX_TYPE = "EXTRA_KEY_LIFE_INDEX_TYPE"

        @JvmStatic
        fun start(context: Context, lifeIndexItem: LifeIndexItem) {
            val intent = Intent(context, LifeIndexActivity::class.java).apply {
                putExtra(EXTRA_KEY_LIFE_INDEX_TYPE, lifeIndexItem)
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP together with SINGLE_TOP brings an existing
                // instance forward instead of stacking another one.
                if (context !is Activity) {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                }
            }
            context.startActivity(intent)
        }
    }
}
