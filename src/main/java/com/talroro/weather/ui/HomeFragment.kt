/*
 * Shows the weather for one chosen location on the home screen and can add a native express ad
 * banner to it. A pull-to-refresh asks HomeViewModel for weather. The observer fills the header,
 * four day columns and a high/low chart, then may start an ad load. The location comes from
 * autoRefreshWithLocation or a LocationSwitchEvent, and onStart refreshes again when no request
 * has been made yet. The ad path runs shouldShowPr, then refreshAd, then onADLoaded, which inserts
 * the banner; onADClosed removes the banner and asks how long to keep it hidden.
 */
package com.talroro.weather.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.talroro.weather.App
import com.talroro.weather.DailyActivity
import com.talroro.weather.HourlyActivity
import com.talroro.weather.R
import com.talroro.weather.SuggestionsActivity
import com.talroro.weather.api.LiveResult
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.ChartDataEntry
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.viewmodel.HomeViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own ad listener: refreshAd passes this to NativeExpressAD, so the ad
 * callbacks below are called on it.
 */
class HomeFragment : Fragment(), NativeExpressAD.NativeExpressADListener {

    /**
     * Set in onCreateView. Every view lookup goes through it, so touching it before the view is
     * created throws.
     */
    private lateinit var root: View
    /**
     * Stays null until autoRefreshWithLocation sets it. While it is null, a refresh stops at once
     * and onStart does nothing.
     */
    private var location: Location? = null
    /**
     * Last successful result, replaced on every Success even when it is too short to show. The
     * daily row sends it to DailyActivity.
     */
    private var list: List<Weather>? = null
    /**
     * Set when a request starts, not when it succeeds, so onStart's age check counts from the last
     * attempt.
     */
    private var lastReqDate: Date? = null
    private var refreshLayout: RefreshLayout? = null
    private lateinit var viewModel: HomeViewModel

    /**
     * Replaced by a new loader on each refreshAd call.
     */
    private var expressAd: NativeExpressAD? = null
    /**
     * Null until the banner layout is inserted; closeAdBanner sets it back to null so the next
     * load inserts it again.
     */
    private var adContainer: ViewGroup? = null
    /**
     * The ad view now shown. It is destroyed before a newer ad replaces it and in onDestroy.
     */
    private var adView: NativeExpressADView? = null

    private val refreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            val myContext = context
            val myLocation = location
            // finishRefresh is still called here so the pull indicator stops when there is nothing
            // to request.
            if (myLocation == null || myContext == null) {
                refreshLayout.finishRefresh()
                return
            }

            MobclickAgent.onEvent(myContext, ObjectUtil.EVENT_LOAD_HOME)
            // Observing with viewLifecycleOwner removes this observer when the view is destroyed,
            // so a late result never touches a dead view.
            viewModel.reqWeatherHome(myLocation).observe(viewLifecycleOwner, liveDataObserver)
            lastReqDate = Date()
            // The saving runs on a background dispatcher. The first launch date is written only
            // when none is stored, so later refreshes keep the original date.
            lifecycleScope.launch(Dispatchers.Default) {
                DataUtil.saveLastReqLocation(myLocation)
                DataUtil.addLocation(myLocation)

                val firstLaunchDate = DataUtil.fetchFirstLaunchDate()
                if (firstLaunchDate == null) {
                    DataUtil.saveFirstLaunchDate(Date())
                }
            }
        }
    }

    private val liveDataObserver = Observer<LiveResult<List<Weather>>> { result ->
        refreshLayout?.finishRefresh()

        val activity = this.activity
        if (activity == null) return@Observer

        if (result is LiveResult.Success) {
            list = result.data
            val theList = list
            // configWithData reads indices 0 to 3, so at least four days are needed. A list of
            // three entries only shows the data error toast.
            if (theList == null || theList.size < 4) {
                MisUtil.showToast(activity, ObjectUtil.DATA_ERROR_MSG)
            } else {
                configWithData(theList)

                // The ad is considered only after the data is shown; with no promotionInfo no ad
                // is requested.
                if (shouldShowPr()) {
                    ShareInfoUtil.promotionInfo?.let { refreshAd(it.gdtHomePr) }
                }
            }
        } else {
            // Any result that is not Success is treated as Error and its message is shown.
            val error = (result as LiveResult.Error).message
            MisUtil.showToast(activity, error)
        }
    }

    /**
     * The hourly and suggestions screens get the location as JSON and load their own data.
     */
    private val hourlyClickListener = View.OnClickListener {
        val myLocation = location
        if (myLocation != null) {
            val intent = Intent(this.activity, HourlyActivity::class.java)
            intent.putExtra(ObjectUtil.EXTRA_JSON_STRING, myLocation.jsonString)
            startActivity(intent)
        }
    }

    /**
     * The daily screen gets the whole fetched list as JSON, so it needs no new request.
     */
    private val dailyClickListener = View.OnClickListener {
        val myList = list
        if (myList != null) {
            val intent = Intent(this.activity, DailyActivity::class.java)
            intent.putExtra(ObjectUtil.EXTRA_JSON_STRING,
                    JsonUtil.transformToJsonString(myList))
            startActivity(intent)
        }
    }

    private val suggestionsClickListener = View.OnClickListener {
        val myLocation = location
        if (myLocation != null) {
            val intent = Intent(this.activity, SuggestionsActivity::class.java)
            intent.putExtra(ObjectUtil.EXTRA_JSON_STRING, myLocation.jsonString)
            startActivity(intent)
        }
    }

    /**
     * Hides the home ad for the rest of this run; ShareInfoUtil keeps the flag in memory only.
     */
    private val closeOnceListener = DialogInterface.OnClickListener { _, _ ->
        ShareInfoUtil.setHomePrClosed(true)
    }

    // Hide the home ad for the next 31 days
    private val closeOneMonthListener = DialogInterface.OnClickListener { _, _ ->
        val existDate = Date()
        // For example, closing at noon on one day stores noon 31 days later. shouldShowPr keeps
        // the ad hidden until that moment passes.
        val closeDate = DateTimeUtil.plusDays(existDate, 31)
        DataUtil.saveHomePrCloseDate(closeDate)
    }

    /**
     * Runs on every onStart, so the background is set again each time the fragment becomes
     * visible.
     */
    private fun setupBgColor() {
        val bgDrawable = ContextCompat.getDrawable(App.context, R.drawable.bg_weather)
        root.background = bgDrawable
    }

    /**
     * Uses a full-width, auto-height size and asks for a single ad; the result arrives in
     * onADLoaded or onNoAD.
     */
    private fun refreshAd(posId: String) {
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        expressAd = NativeExpressAD(App.context, adSize, posId, this)
        expressAd!!.loadAD(1)
    }

    private fun configWithData(list: List<Weather>) {
        val today = list[0]
        // Callers run this only after a request, and a request is only made when location is set.
        val myLocation = location!!

        val locationTxtView = root.findViewById<TextView>(R.id.text_location)
        locationTxtView.text = myLocation.shortName

        val currentTxtView = root.findViewById<TextView>(R.id.text_current)
        val currentText = "${today.current} ${today.currentDesc}"
        currentTxtView.text = currentText

        // Each point uses the day index 0–3 as x, the raw number as y and the formatted text as
        // its label. For example, day 2 gives (2f, highRaw, high).
        val highEntryList = mutableListOf<ChartDataEntry>()
        val lowEntryList = mutableListOf<ChartDataEntry>()
        for (i in 0..3) {
            val weather = list[i]

            configColumn(i, weather)

            highEntryList.add(ChartDataEntry(i.toFloat(),
                    weather.highRaw.toFloat(), weather.high))
            lowEntryList.add(ChartDataEntry(i.toFloat(),
                    weather.lowRaw.toFloat(), weather.low))
        }

        val lineChartView = root.findViewById<LineChartView>(R.id.line_chart)
        lineChartView.show(highEntryList, lowEntryList)

        showSubviews()
    }

    /**
     * Views are found by name: index 0 maps to "weather_1_week_date" and similar. The icon
     * drawable is named after the weather code, and the air badge drawable after the level code
     * taken from the quality text.
     */
    private fun configColumn(index: Int, weather: Weather) {
        var idx = index + 1
        // With no activity the column is left as it was.
        val activity = this.activity ?: return

        var weekDateRid = MisUtil.getRid(activity, "weather_${idx}_week_date")
        var current = root.findViewById<TextView>(weekDateRid)
        current.text = weather.weekDate

        var dateRid = MisUtil.getRid(activity, "weather_${idx}_date")
        current = root.findViewById(dateRid)
        current.text = weather.date

        val iconRid = MisUtil.getRid(activity, "weather_${idx}_icon")
        val icon = root.findViewById<ImageView>(iconRid)
        val iconDrawable = MisUtil.getDrawable(activity, "weather_${weather.code}")
        icon.setImageDrawable(iconDrawable)

        val descRid = MisUtil.getRid(activity, "weather_${idx}_desc")
        current = root.findViewById(descRid)
        current.text = weather.desc

        val airIndicatorViewRid = MisUtil.getRid(activity, "weather_${idx}_air_view")
        val airIndicatorView = root.findViewById<View>(airIndicatorViewRid)
        val airLevelCode = MisUtil.getAirLevelCode(weather.quality)
        val airIndicatorBackDrawable = MisUtil.getDrawable(activity, "air_quality_level_$airLevelCode")
        airIndicatorView.background = airIndicatorBackDrawable

        val airLevelRid = MisUtil.getRid(activity, "weather_${idx}_air_text")
        current = root.findViewById(airLevelRid)
        current.text = weather.quality
    }

    /**
     * INVISIBLE keeps the layout space, so the screen does not shift when the data appears.
     */
    private fun hideSubviews() {
        val primary = root.findViewById<View>(R.id.home_primary)
        val chart = root.findViewById<View>(R.id.line_chart)
        val rows = root.findViewById<View>(R.id.home_rows)

        primary.visibility = View.INVISIBLE
        chart.visibility = View.INVISIBLE
        rows.visibility = View.INVISIBLE
    }

    private fun showSubviews() {
        val primary = root.findViewById<View>(R.id.home_primary)
        val chart = root.findViewById<View>(R.id.line_chart)
        val rows = root.findViewById<View>(R.id.home_rows)

        primary.visibility = View.VISIBLE
        chart.visibility = View.VISIBLE
        rows.visibility = View.VISIBLE
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two close options.
     */
    private fun showPrCloseDialog() {
        val myContext = context ?: return

        AlertDialog.Builder(myContext)
                .setTitle("请选择广告关闭选项")
                .setPositiveButton(R.string.close_once, closeOnceListener)
                .setNegativeButton(R.string.close_one_month, closeOneMonthListener)
                .setCancelable(false)
                .create()
                .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The view model is scoped to this fragment, so it lives across view re-creation.
        root = inflater.inflate(R.layout.fragment_home, container, false)
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // This registration is paired with unregister in onDestroy, so location events are
        // received for the fragment's whole life, not just while its view exists; a view created
        // again does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // The cast throws if refresh_layout is not a RefreshLayout. The listener and styling are
        // applied only while an activity is attached.
        refreshLayout = root.findViewById<View>(R.id.refresh_layout) as RefreshLayout
        val myRefreshLayout = refreshLayout
        if (myRefreshLayout != null) {
            val activity = this.activity
            if (activity != null) {
                myRefreshLayout.setOnRefreshListener(refreshListener)
                MisUtil.configRefreshLayout(myRefreshLayout)
                MisUtil.configRefreshHeader(myRefreshLayout, activity)
            }
        }

        root.findViewById<View>(R.id.row_hourly).setOnClickListener(hourlyClickListener)
        root.findViewById<View>(R.id.row_daily).setOnClickListener(dailyClickListener)
        root.findViewById<View>(R.id.row_suggestions).setOnClickListener(suggestionsClickListener)

        // Content stays hidden until the first successful load calls showSubviews.
        hideSubviews()

        return root
    }

    override fun onStart() {
        super.onStart()

        setupBgColor()

        if (location == null) return

        val lastReqDate = lastReqDate
        // The first start after a location is set always loads; autoRefresh ends up in
        // refreshListener.
        if (lastReqDate == null) {
            refreshLayout?.autoRefresh()
            return
        }

        // Reload when the last request is more than an hour old
        val now = Date()
        // With a gap of 4000 seconds the screen reloads; at exactly 3600 it does not.
        val interval = DateTimeUtil.secondsOffset(now, lastReqDate)
        if (interval > 3600) {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * Unregistering here matches the one-time registration in onCreateView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()

        adView?.destroy()
    }

    /**
     * If the view does not exist yet, only the location is stored. The next onStart then
     * refreshes, because lastReqDate is still null.
     */
    fun autoRefreshWithLocation(location: Location) {
        this.location = location
        refreshLayout?.autoRefresh()
    }

    /**
     * Delivered on the main thread, so it can touch views and the refresh layout directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationSwitch(event: LocationSwitchEvent) {
        autoRefreshWithLocation(event.location)
    }

    /**
     * A failed load is only logged, and no banner is inserted.
     */
    override fun onNoAD(error: AdError) {
        println("sxlh onNoAD: $error")
    }

    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
        // The previous ad view is destroyed before a new one takes its place.
        adView?.destroy()

        // The banner layout is inserted into home_rows once. Later loads reuse the same container
        // until closeAdBanner removes it; the next load after that inserts a new one.
        if (adContainer == null) {
            addAdBanner()
            adContainer = root.findViewById<ViewGroup>(R.id.ad_container)
        }

        val aContainer = adContainer ?: return

        if (aContainer.childCount > 0) {
            aContainer.removeAllViews()
        }

        // Only the first ad is used, matching loadAD(1).
        adView = adList?.get(0)
        aContainer.addView(adView)
        adView?.render()
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        println("sxlh onRenderFail")
    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onADExposure(adView: NativeExpressADView?) {
    }

    override fun onADClicked(adView: NativeExpressADView?) {
    }

    /**
     * The banner is removed first, then the user chooses how long to keep it hidden.
     */
    override fun onADClosed(adView: NativeExpressADView?) {
        closeAdBanner()
        showPrCloseDialog()
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {
    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }

    // The home ad shows only at the right time and after any chosen close period has passed
    private fun shouldShowPr(): Boolean {
        // The in-memory close flag wins over the time and date checks.
        if (ShareInfoUtil.getHomePrClosed()) return false

        val isTheRightTime = MisUtil.isTheRightTime()
        val lastCloseDate = DataUtil.fetchHomePrCloseDate()
        // With no stored close date, only MisUtil.isTheRightTime decides.
        val isThanCloseDate = lastCloseDate == null || Date().after(lastCloseDate)

        return isTheRightTime && isThanCloseDate
    }

    /**
     * The banner is added before the constraint set is cloned so the set includes it. It is pinned
     * to the top of home_rows, and top_separator is placed below it with the default margin. Its
     * id comes from the inflated layout root.
     */
    private fun addAdBanner() {
        val activity = this.activity ?: return

        val adBannerHome = LayoutInflater.from(activity).inflate(R.layout.ad_banner_home, null)
        val homeRows = root.findViewById<ConstraintLayout>(R.id.home_rows)
        val constraint = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        homeRows.addView(adBannerHome, constraint)

        val set = ConstraintSet()
        set.clone(homeRows)
        set.connect(adBannerHome.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP)
        set.connect(R.id.top_separator, ConstraintSet.TOP, adBannerHome.id,
                ConstraintSet.BOTTOM, resources.getDimension(R.dimen.margin_default).toInt())
        set.applyTo(homeRows)
    }

    /**
     * Clearing adContainer makes the next onADLoaded insert a new banner. top_separator goes back
     * to the top of home_rows with no margin.
     */
    private fun closeAdBanner() {
        val homeRows = root.findViewById<ConstraintLayout>(R.id.home_rows)
        val adBannerHome = root.findViewById<ConstraintLayout>(R.id.ad_banner_home)
        homeRows.removeView(adBannerHome)
        adContainer = null

        val set = ConstraintSet()
        set.clone(homeRows)
        set.connect(R.id.top_separator, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP, 0)
        set.applyTo(homeRows)
    }

}
