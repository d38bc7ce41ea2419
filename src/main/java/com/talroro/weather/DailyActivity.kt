/*
 * Shows a list of daily weather entries parsed from a JSON string in the launching intent, with
 * pull-to-refresh and a native express ad in a list header. onCreate parses the data and calls
 * autoRefresh. The refresh listener then builds the list through configList and, when promotion
 * info exists, requests an ad. onADLoaded puts the first returned ad view into the header's
 * container and renders it. Closing the ad removes the header and sets a flag that blocks later ad
 * requests for this activity. The list, header and container fields are assigned only in
 * configList, which the listener runs before requesting an ad.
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
import com.talroro.weather.adapter.DailyListAdapter
import com.talroro.weather.model.Weather
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import com.talroro.weather.util.ShareInfoUtil
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class DailyActivity: AppCompatActivity(), NativeExpressAD.NativeExpressADListener {

    private lateinit var refreshLayout: RefreshLayout
    /**
     * Assigned once in onCreate from the intent JSON and handed to the adapter in configList.
     */
    private lateinit var values: Array<Weather>
    private lateinit var listView: ListView
    private lateinit var expressAd: NativeExpressAD
    private lateinit var adContainer: ViewGroup
    private lateinit var header: View

    /**
     * Guards configList so only the first refresh builds the adapter and adds the header; later
     * pulls only stop the indicator and request a new ad.
     */
    private var listConfigFinished = false
    /**
     * The ad view currently in the header, if any; destroyed before it is replaced and when the
     * activity is destroyed.
     */
    private var adView: NativeExpressADView? = null
    /**
     * Set when the user closes the ad; from then on refreshAd requests nothing while this activity
     * lives.
     */
    private var adClosed = false

    // Refresh
    private val refreshListener = object: OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            MobclickAgent.onEvent(this@DailyActivity, ObjectUtil.EVENT_LOAD_15DAYS)

            // The data is already local, so the indicator is stopped at once instead of waiting
            // for a load.
            this@DailyActivity.refreshLayout.finishRefresh()
            configList()

            // No ad is requested while promotion info is null; the position id comes from its
            // gdtDaysPr field.
            ShareInfoUtil.promotionInfo?.let { promotionInfo ->
                refreshAd(promotionInfo.gdtDaysPr)
            }
        }
    }

    // onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)

        // Pull-to-refresh layout
        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        refreshLayout.setOnRefreshListener(refreshListener)
        MisUtil.configRefreshLayout(refreshLayout)
        MisUtil.configRefreshHeader(refreshLayout, this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.run {
            setTitle(R.string.title_daily)
            setSupportActionBar(this)
        }
        supportActionBar?.run { setDisplayHomeAsUpEnabled(true) }

        // Weather data
        val json = intent.getStringExtra(ObjectUtil.EXTRA_JSON_STRING)!!
        // Both the extra and the parsed list are asserted non-null, so if either is null, onCreate
        // throws a NullPointerException.
        val weatherList = JsonUtil.transformToWeatherList(json)!!
        values = weatherList.toTypedArray()

        // Starting a refresh is what leads to refreshListener and the first configList call;
        // values is assigned above so the adapter has its data by then.
        refreshLayout.autoRefresh()

        setupBgColor()
    }

    override fun onDestroy() {
        super.onDestroy()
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

    /**
     * Removing the header takes the ad container out of the list, and the flag keeps refreshAd
     * from bringing the ad back.
     */
    override fun onADClosed(adView: NativeExpressADView?) {
        listView.removeHeaderView(header)
        this@DailyActivity.adClosed = true
    }

    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {

        // Releases the previous ad before a new one replaces it, so repeated refreshes do not keep
        // old ad views alive.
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

    // Config ListView
    private fun configList() {

        if (listConfigFinished) {
            return
        }
        listConfigFinished = true

        val adapter = DailyListAdapter(this@DailyActivity, values)
        listView = findViewById(R.id.list_view)
        header = LayoutInflater.from(this@DailyActivity).inflate(R.layout.ad_banner, null)
        // The header is added before the adapter is set.
        listView.addHeaderView(header)
        adContainer = findViewById(R.id.ad_container)
        listView.adapter = adapter
    }

}
