/*
 * Shows an hourly weather forecast for a location parsed from the launching intent's JSON, loaded
 * through HourlyViewModel, with pull-to-refresh and a native express ad in a list header. onCreate
 * stores the location and starts an automatic refresh. The refresh listener asks the view model
 * for data and observes the returned LiveData with liveDataObserver. On success the observer
 * rebuilds the list and, when promotion info exists, requests an ad; on error it shows the message
 * as a toast. Ad callbacks place the first loaded ad into the header's container, and closing the
 * ad removes the header and blocks further ad requests.
 */
package com.talroro.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talroro.weather.adapter.HourlyListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.Location
import com.talroro.weather.model.WeatherHourly
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.viewmodel.HourlyViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class HourlyActivity: AppCompatActivity(), NativeExpressAD.NativeExpressADListener {

    private lateinit var viewModel: HourlyViewModel
    /**
     * Assigned in onCreate and read through safe calls.
     */
    private var refreshLayout: RefreshLayout? = null
    /**
     * The location each refresh requests data for; while it is null, a refresh only stops the
     * indicator.
     */
    private var location: Location? = null

    private lateinit var listView: ListView
    private lateinit var expressAd: NativeExpressAD
    private lateinit var adContainer: ViewGroup
    private lateinit var header: View

    private var adView: NativeExpressADView? = null
    private var adClosed = false

    // Refresh
    private val refreshListener = object: OnRefreshListener {

        override fun onRefresh(refreshLayout: RefreshLayout) {
            MobclickAgent.onEvent(this@HourlyActivity, ObjectUtil.EVENT_LOAD_24HOURS)

            location?.let {
                // Each refresh observes the LiveData returned for that request with the same
                // observer object. This activity is the lifecycle owner, so delivery ends when the
                // activity is destroyed.
                val liveData = viewModel.reqWeatherHourly(it)
                liveData.observe(this@HourlyActivity, liveDataObserver)
            } ?: refreshLayout.finishRefresh()
        }
    }

    // LiveData
    private val liveDataObserver = object: Observer<LiveResult<List<WeatherHourly>>> {

        override fun onChanged(liveResult: LiveResult<List<WeatherHourly>>?) {

            // The indicator stops on every result, whether success or error.
            refreshLayout?.finishRefresh()

            if (liveResult is LiveResult.Success) {

                // A success with null data leaves the list unchanged and requests no ad.
                liveResult.data?.let {
                    this@HourlyActivity.configWithData(it)

                    // The ad is requested only after the list, header and container are set up, so
                    // onADLoaded can use adContainer. The position id comes from gdtHourlyPr.
                    ShareInfoUtil.promotionInfo?.let { promotionInfo ->
                        refreshAd(promotionInfo.gdtHourlyPr)
                    }
                }
            } else {

                // Every result that is not a Success is treated as an Error, and its message is
                // shown as a toast.
                liveResult as LiveResult.Error
                MisUtil.showToast(this@HourlyActivity, liveResult.message)
            }
        }
    }

    // onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourly)

        // Scoped to this activity, so the same view model instance is kept across configuration
        // changes.
        viewModel = ViewModelProvider(this).get(HourlyViewModel::class.java)

        // Pull-to-refresh layout
        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout?.apply {
            setOnRefreshListener(refreshListener)
            MisUtil.configRefreshLayout(this)
            MisUtil.configRefreshHeader(this, this@HourlyActivity)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.run {
            setTitle(R.string.title_hourly)
            setSupportActionBar(this)
        }
        supportActionBar?.run { setDisplayHomeAsUpEnabled(true) }

        // Weather data
        val json = intent.getStringExtra(ObjectUtil.EXTRA_JSON_STRING)!!
        // The !! operators make a missing extra or a null parse result throw in onCreate. Location
        // is therefore non-null when the next line runs.
        location = JsonUtil.transformToLocation(json)!!

        location?.let { autoRefreshWithLocation(it) }

        setupBgColor()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad currently shown, if any.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNoAD(error: AdError?) {
        System.out.println("sxlh onNoAD: $error")
    }

    override fun onADClosed(adView: NativeExpressADView?) {
        // Removes the ad header. The flag stops refreshAd from loading another ad while this
        // activity lives.
        listView.removeHeaderView(header)
        this@HourlyActivity.adClosed = true
    }

    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {

        // Releases the previous ad before a new one replaces it, so each successful refresh does
        // not keep old ad views alive.
        adView?.destroy()

        if (adContainer.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
        }
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        // Only the first ad is used, matching the count of one requested in refreshAd.
        adView = adList?.get(0)
        adContainer.addView(adView)
        adView?.render()
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        println("sxlh onRenderFail")
    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onADClicked(adView: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {

    }

    override fun onADExposure(adView: NativeExpressADView?) {

    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {

    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {

    }

    // Background
    private fun setupBgColor() {
        val bgWeather = ContextCompat.getDrawable(this, R.drawable.bg_weather)
        findViewById<View>(R.id.container).background = bgWeather
    }

    // Tencent Advertisement
    private fun refreshAd(posId: String) {
        // Skipped when MisUtil.isTheRightTime returns false or after the user closed the ad. Each
        // call builds a new NativeExpressAD with this activity as listener and asks for one
        // full-width ad whose height follows its content.
        if (MisUtil.isTheRightTime() && !adClosed) {
            val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
            expressAd = NativeExpressAD(this, adSize, posId, this)
            expressAd.loadAD(1)
        }
    }

    // ListView
    private fun configWithData(hourlyList: List<WeatherHourly>) {
        // Runs on every successful load. Each call builds a new adapter; the ad header is inflated
        // and added on the first load only.
        val hourlyArray = hourlyList.toTypedArray()

        val adapter = HourlyListAdapter(this@HourlyActivity, hourlyArray)
        // Looked up again on every call, which assigns the same list view each time.
        listView = findViewById(R.id.list_view)
        // adContainer is assigned in the same branch as the header, so it is set before the first
        // ad request and is never reassigned.
        if (!::header.isInitialized) {
            header = LayoutInflater.from(this@HourlyActivity).inflate(R.layout.ad_banner, null)
            listView.addHeaderView(header)
            adContainer = findViewById(R.id.ad_container)
        }
        // Replacing the adapter keeps the header, so a shown ad stays above the new rows.
        listView.adapter = adapter
    }

    // Refresh
    private fun autoRefreshWithLocation(location: Location) {
        // Stores the location the refresh listener reads, then starts a refresh that leads to that
        // listener and the first data request.
        this.location = location

        refreshLayout?.autoRefresh()
    }

}
