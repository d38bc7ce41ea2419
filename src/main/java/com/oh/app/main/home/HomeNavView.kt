/*
 * Implements the home screen's top navigation bar. It is a constraint layout that inflates its own
 * content, pads it below the status bar and switches between three visual styles keyed by a string
 * state. Callers push data in: setRegions fills the city label, located icon, weather icon,
 * temperature and page indicators from the auto-located region, and the refresh methods forward to
 * the refresh indicator. Taps on the add-city and share icons open activities through the
 * companion object. Taps on the back style go to a registered NavListener. setState reapplies the
 * style only when the value changes.
 */
package com.oh.app.main.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import com.oh.app.R
import com.oh.app.databinding.MainHomeNavigationViewBinding
import com.oh.app.luckymodules.city.CityListActivity
import com.oh.app.luckymodules.share.ShareActivity
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import core.app.data.prefs.region.RegionPreferences
import core.tools.android.content.IntentHelper
import core.app.analytics.event.EventTracker
import core.app.ui.display.StatusBarHelper

class HomeNavView : ConstraintLayout {

    /**
     * Current style key, compared against the STATE_ constants in updateState; a value matching
     * none of them leaves the views unchanged.
     */
    private var state = ""
    private val textPaint = Paint()
    private lateinit var binding: MainHomeNavigationViewBinding
    /**
     * Optional receiver for taps on the back style; while null, those taps do nothing.
     */
    private var listener: NavListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflated without attaching so it can be added explicitly and then bound; the binding
        // wraps this child view.
        val view = LayoutInflater.from(context).inflate(R.layout.main_home_navigation_view, this, false)
        addView(view)
        binding = MainHomeNavigationViewBinding.bind(view)
        // Top padding equal to the status bar height keeps the content below the status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        textPaint.textSize = 16f
        binding.addCityImageView.setOnClickListener {
            openCityList(context, it)
        }
        binding.shareImageView.setOnClickListener {
            openShare(context, it)
        }
        // Converts 3 dp to pixels for the indicator elevation, e.g. 9 px at density 3.
        val density = context.resources.displayMetrics.density
        binding.cityIndicators.setIndicatorElevation(density * 3)
        binding.llBackStyle.setOnClickListener {
            listener?.onNavClick()
        }
        // Applies the initial state so the style groups get their visibility before any setState
        // call.
        updateState()
    }

    /**
     * Labels and icons are cleared first, then filled from the first auto-located region,
     * preferring its short name when that is non-empty. Weather is looked up in OhWeather by
     * region id, falling back to the unknown icon and a blank temperature.
     */
    @SuppressLint("")
    fun setRegions(regions: List<Region>) {
        binding.cityLabel.text = ""
        binding.cityLabelC.text = ""
        binding.locatedIconView.visibility = View.INVISIBLE
        binding.locatedIconViewC.visibility = View.INVISIBLE
        val homeRegion = regions.firstOrNull { it.isAutoLocated() }
        if (null != homeRegion) {
            var displayName = homeRegion.name
            if (homeRegion.shortName.isNotEmpty()) {
                displayName = homeRegion.shortName
            }
            binding.cityLabel.text = displayName
            binding.cityLabelC.text = displayName
            // The located icon shows only when the auto-located region also reports isLocated.
            if (homeRegion.isLocated()) {
                binding.locatedIconView.visibility = View.VISIBLE
                binding.locatedIconViewC.visibility = View.VISIBLE
            }

            val weather = OhWeather.getWeather(homeRegion.id)
            val icon = weather?.current?.condition?.iconRes ?: R.drawable.weather_icon_unknow
            binding.weatherIconView.setImageResource(icon)

            val temperature = weather?.current?.temperature ?: ""
            // Appending an empty string turns the temperature value into text for the label.
            binding.temperatureLabel.text = temperature+""

        } else {
            binding.cityLabel.text = ""
            binding.cityLabelC.text = ""
            binding.locatedIconView.visibility = View.INVISIBLE
            binding.locatedIconViewC.visibility = View.INVISIBLE
            binding.weatherIconView.setImageResource(R.drawable.weather_icon_unknow)
            binding.temperatureLabel.text = ""
        }

        // The auto-located region's position drives the indicators; three regions with it at index
        // 0 gives setViscousCount(3, 0). With no such region, indexOfFirst returns -1 and the
        // indicators keep their previous count.
        val locationIndex = regions.indexOfFirst { it.isAutoLocated() }
        if (locationIndex >= 0 && locationIndex < regions.size) {
            binding.cityIndicators.setViscousCount(regions.size, locationIndex)
        }
    }

    fun setState(state: String) {
        // Early return skips reapplying identical visibilities on repeated calls.
        if (this.state == state) {
            return
        }
        this.state = state
        updateState()
    }

    fun setRefreshState(state: Int) {
        binding.refreshStateView.setRefreshState(state)
    }

    /**
     * Each branch sets the back, collection and normal style groups and the share layout. The back
     * branch leaves addCityImageView as it was.
     */
    private fun updateState() {
        when (state) {
            STATE_NORMAL -> {
                binding.root.setBackgroundColor(Color.TRANSPARENT)
                binding.addCityImageView.visibility = View.VISIBLE
                binding.llBackStyle.visibility = View.GONE
                binding.llCollectionStyle.visibility = View.GONE
                binding.llNormalStyle.visibility = View.VISIBLE
                binding.shareImageViewLayout.visibility = View.VISIBLE
            }
            STATE_COLLECTION -> {
                binding.root.setBackgroundColor(Color.parseColor(""))
                binding.addCityImageView.visibility = View.GONE
                binding.llBackStyle.visibility = View.GONE
                binding.llCollectionStyle.visibility = View.VISIBLE
                binding.llNormalStyle.visibility = View.GONE
                binding.shareImageViewLayout.visibility = View.VISIBLE
            }
            STATE_BACK -> {
                binding.root.setBackgroundColor(Color.parseColor(""))
                binding.llBackStyle.visibility = View.VISIBLE
                binding.llCollectionStyle.visibility = View.GONE
                binding.llNormalStyle.visibility = View.GONE
                binding.shareImageViewLayout.visibility = View.GONE
            }
        }
    }

    fun setHomeNavViewListener(listener: NavListener?) {
        this.listener = listener
    }

    /**
     * Forwards a progress value to the refresh state view.
     */
    fun setRefreshProgress(progress: Float) {
        binding.refreshStateView.setProgress(progress)
    }

    interface NavListener {
        fun onNavClick()
    }

    companion object {
        val STATE_NORMAL = ""
        val STATE_COLLECTION = ""
        val STATE_BACK = ""

        /**
         * Starts the city list with a left-to-right slide animation, then records an analytics
         * event.
         */
        private fun openCityList(context: Context, view: View) {
            val intent = Intent(context, CityListActivity::class.java)
            IntentHelper.prepare(intent, context)
            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.animation_slide_in_from_left, R.anim.animation_slide_out_to_right)
            context.startActivity(intent, options.toBundle())
            EventTracker.track(
                    "",
                    "",
                    ""
            )
        }

        /**
         * Adds the current region id from RegionPreferences as an intent extra, prepares the
         * intent with IntentHelper and starts the share screen with the default transition, then
         * records an event.
         */
        private fun openShare(context: Context, view: View) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("", RegionPreferences.getCurrentRegionId())
            IntentHelper.prepare(intent, context)
            context.startActivity(intent)
            EventTracker.track(
                    "",
                    "",
                    ""
            )
        }

    }
}
