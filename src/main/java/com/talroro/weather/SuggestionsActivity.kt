/*
 * Shows a pull-to-refresh list of weather suggestions for a location passed in as a JSON intent
 * extra, with an optional native express ad in a list header. onCreate parses the location and
 * starts an automatic refresh. The refresh listener asks SuggestionsViewModel for suggestions and
 * observes the result with liveDataObserver. On success that observer fills the list, adds the ad
 * header once and, when promotion info exists, requests an ad. onADLoaded then places the ad view
 * in adContainer, and closing the ad removes the header and sets adClosed so later refreshes load
 * no more ads.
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

import com.talroro.weather.adapter.SuggestionsListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.Location
import com.talroro.weather.model.PromotionInfo
import com.talroro.weather.model.Suggestion
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import com.talroro.weather.util.ShareInfoUtil
import com.talroro.weather.viewmodel.SuggestionsViewModel
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class SuggestionsActivity : AppCompatActivity(), NativeExpressAD.NativeExpressADListener {

    /**
     * Set from the intent extra in onCreate; while it is null, a refresh ends at once without a
     * request.
     */
    private var location: Location? = null

    private lateinit var viewModel: SuggestionsViewModel

    private var refreshLayout: RefreshLayout? = null
    /**
     * Runs on a user pull and on autoRefresh; each run observes the LiveData returned for that
     * request with the same observer, which ends the refresh.
     */
    private val refreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            MobclickAgent.onEvent(this@SuggestionsActivity, ObjectUtil.EVENT_LOAD_SUGGESTIONS)

            if (location == null) {
                refreshLayout.finishRefresh()
            } else {
                viewModel.reqWeatherSuggestions(location!!).observe(
                    this@SuggestionsActivity, liveDataObserver)

            }
        }
    }

    private lateinit var listView: ListView
    private lateinit var header: View
    private lateinit var adContainer: ViewGroup
    private lateinit var expressAd: NativeExpressAD
    /**
     * The ad view currently shown in adContainer; it is destroyed when a newer load replaces it
     * and in onDestroy.
     */
    private var adView: NativeExpressADView? = null
    /**
     * Once true, refreshAd skips loading for the rest of this activity's life.
     */
    private var adClosed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestions)
        viewModel = ViewModelProvider(this).get(SuggestionsViewModel::class.java)

        refreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout

        refreshLayout?.setOnRefreshListener(refreshListener)
        MisUtil.configRefreshLayout(refreshLayout!!)
        MisUtil.configRefreshHeader(refreshLayout!!, this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar).also {
            it.setTitle(R.string.title_suggestions)
        }

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 获取传入的位置参数, 并设置为内部变量位置
        location = intent.getStringExtra(ObjectUtil.EXTRA_JSON_STRING)!!.let {
            JsonUtil.transformToLocation(it)!!
        }

        // Starts the refresh animation, which calls refreshListener and so sends the first
        // request.
        autoRefreshWithLocation(location!!)

        setupBgColor()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    private val liveDataObserver: Observer<LiveResult<List<Suggestion>>> = object: Observer<LiveResult<List<Suggestion>>> {
        override fun onChanged(result: LiveResult<List<Suggestion>>?) {
            // The refresh is finished before branching so the indicator stops on both success and
            // error.
            refreshLayout?.finishRefresh()
            when(result) {
                is LiveResult.Success -> {
                    configWithData(result.data)

                    // 添加广告
                    val promotionInfo: PromotionInfo? = ShareInfoUtil.promotionInfo
                    // Without promotion info no ad is requested, and the header stays without an
                    // ad.
                    promotionInfo?.let {
                        refreshAd(it.gdtSuggestionsPr)
                    }
                }
                else -> {
                    // Every result that is not Success is cast to Error, and its message is shown
                    // as a toast.
                    val error = result as LiveResult.Error
                    MisUtil.showToast(this@SuggestionsActivity, error.message)
                }
            }
        }
    }

    private fun setupBgColor() {
        val bgDraw = ContextCompat.getDrawable(this, R.drawable.bg_weather)

        findViewById<View>(R.id.container).background = bgDraw
    }

    private fun refreshAd(posId: String?) {
        // An ad loads only when MisUtil.isTheRightTime() holds and the user has not closed one.
        // Each call builds a new NativeExpressAD with full width and automatic height and asks for
        // AD_COUNT ads.
        if (MisUtil.isTheRightTime() && !adClosed) {
            val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
            expressAd = NativeExpressAD(this, adSize, posId, this)
            expressAd.loadAD(AD_COUNT)
        }
    }

    private fun configWithData(list: List<Suggestion>) {
        // A new adapter is built on every successful refresh and replaces the list's previous
        // contents.
        val adapter = SuggestionsListAdapter(this, list.toTypedArray())

        listView = findViewById(R.id.list_view)

        // 添加广告
        if (!::header.isInitialized) {
            header = LayoutInflater.from(this).inflate(R.layout.ad_banner, null)
            // The ad header is added once, before the adapter is set, as ListView on older platform
            // versions requires.
            listView.addHeaderView(header)

            adContainer = findViewById(R.id.ad_container)
        }

        listView.adapter = adapter
    }

    private fun autoRefreshWithLocation(location: Location) {
        this.location = location
        refreshLayout?.autoRefresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onNoAD(error: AdError?) {
        println("sxlh onNoAD: $error")
    }

    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
        // A new load replaces the old ad: the previous view is destroyed, the container is shown
        // and emptied, and the first loaded view is added and rendered.
        if (null != adView) {
            adView?.destroy()
        }
        if (adContainer.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
        }
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        // Only the first element is used; with AD_COUNT at 1, one ad is requested per load.
        adView = list?.get(0)
        adContainer.addView(adView)
        adView?.render()
    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onADClicked(adView: NativeExpressADView?) {

    }

    override fun onADClosed(adView: NativeExpressADView?) {
        // Removing the header also takes adContainer and its ad out of the list.
        listView.removeHeaderView(header)

        adClosed = true
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        println("sxlh onRenderSuccess")
    }

    override fun onADExposure(adView: NativeExpressADView?) {

    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {

    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {

    }

    companion object {
        /**
         * The number of ads requested by each loadAD call.
         */
        private const val AD_COUNT: Int = 1
    }
}
