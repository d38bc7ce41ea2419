/*
 * Builds and binds one full weather page for a single region, where the page's root view is a
 * HomePageView holding its own inner item list. On each bind it reads the cached forecast,
 * rebuilds that inner list (forecast sections with ad slots, or only a reload row when there is no
 * forecast), and pushes forecast-derived data into the inner items. It then attaches listeners and
 * syncs the swipe-refresh state. The last bound holder and both listeners are mutable fields.
 */
package com.oh.app.main.home.item

import android.os.Build
import android.view.View
import base.common.data.AppConfig
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.ads.AdManager
import com.oh.app.databinding.MainItemHomePageBinding
import com.oh.app.luckymodules.feednews.HomeExpressViewItem
import com.oh.app.luckymodules.feednews.NewsContentItem
import com.oh.app.luckymodules.feednews.NewsContentItem2
import com.oh.app.luckymodules.videos.WeatherVideoItem
import com.oh.app.main.home.HomePageView
import com.oh.app.main.view.CustomSwipeRefreshLayout
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class HomePageItem(val region: Region) : AbstractFlexibleItem<HomePageItem.ViewHolder>() {

    /**
     * Overwritten on each bind, so it points to the holder this item was most recently bound to,
     * which is not necessarily one that is still showing it.
     */
    var currentViewHolder: ViewHolder? = null

    /**
     * Both listeners are handed to the page view near the end of every bind, so a value set after
     * binding only takes effect on the next bind.
     */
    var swipeRefreshListener: CustomSwipeRefreshLayout.SwipeRefreshListener? = null
    var homePageViewListener: HomePageView.HomePageViewListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.main_item_home_page
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        // The layout root must be a HomePageView, and any other view type makes this cast throw
        // ClassCastException.
        return ViewHolder(MainItemHomePageBinding.bind(view as HomePageView), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        currentViewHolder = holder

        // HomePageView view
        val view = holder.binding.root
        // prepare data and bind them

        val region = this.region

        // Removing before adding keeps the same scroll listener from being registered twice when a
        // recycled view is bound again.
        view.binding.recyclerView.removeOnScrollListener(view.scrollListener)
        view.binding.recyclerView.addOnScrollListener(view.scrollListener)

        view.prepareBind()

        // A null forecast for region.id leads to a page with a single ReloadPageItem and nothing
        // else.
        val forecast = OhWeather.getForecast(region.id)
        view.items.clear()

        val nativeAdId = if (OhAds.isNatureUser()) "" else ""

        if (forecast != null) {
            view.items.add(SummaryPageItem(view.context))
            view.items.add(Hours24ForecastItem(view.context))
            view.items.add(HomeExpressViewItem(view.context, nativeAdId))
            view.items.add(Day15ForecastItem(view.context))
            view.items.add(Day40ForecastItem(view.context))
            view.items.add(HomeExpressViewItem(view.context, nativeAdId))
            view.items.add(LifeIndexItem(view.context))
            view.items.add(ConstellationInfoItem(view.context))
            view.items.add(HomeExpressViewItem(view.context, nativeAdId))

            // The video row is left out only when the device is below Android O and
            // OhAds.isNatureUser() also returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !OhAds.isNatureUser()) {
                view.items.add(WeatherVideoItem(view.context))
            }

            // News needs AdManager.enabled to be true and isNatureUser() to be false.
            // AppConfig.useNewsContent2 then picks NewsContentItem2 over NewsContentItem.
            if (AdManager.enabled && !OhAds.isNatureUser()) {
                if (AppConfig.useNewsContent2) {
                    view.items.add(NewsContentItem2(view.context, ""))
                } else {
                    view.items.add(NewsContentItem(view.context, ""))
                }
            }
        } else {
            view.items.add(ReloadPageItem())
        }

        // This second pass assigns data by item type. Ad, constellation, video, news and reload
        // items are not matched here and get nothing.
        view.items.forEach {
            when (it) {
                is SummaryPageItem -> {
                    it.region = region
                    it.forecast = forecast
                }
                is Hours24ForecastItem -> {
                    it.forecast = forecast
                }
                is Day15ForecastItem -> {
                    it.forecast = forecast
                }
                is Day40ForecastItem -> {
                    it.region = region

                    var days = 0
                    var hotDays = 0
                    // Example: 3 rainy days and 2 days at or above 35 give days = 3 and hotDays =
                    // 2, so both texts are built and joined. With no hot day only the rain text
                    // remains, and with neither the description is empty.
                    forecast?.days?.forEach { day ->
                        if (day.precipitation.isRaining()) {
                            days++
                        }
                        // a day reaching 35 degrees counts as hot
                        if (day.maxTemperature >= 35) {
                            hotDays++
                        }
                    }
                    var hotDescription = ""
                    if (hotDays > 0) {
                        hotDescription = it.context.getString(R.string.main_days40_hot_day_description, hotDays)
                    }
                    var rainDescription = ""
                    if (days > 0) {
                        rainDescription = it.context.getString(R.string.main_days40_rain_day_description, days)
                    }
                    val description = when {
                        hotDescription.isNotEmpty() && rainDescription.isNotEmpty() -> hotDescription + "" + rainDescription
                        hotDescription.isNotEmpty() -> hotDescription
                        else -> rainDescription
                    }
                    it.description = description
                }
                is LifeIndexItem -> {
                    it.description = forecast?.summary
                }
            }
        }

        view.finishBind()

        // set listeners
        holder.binding.root.setSwipeRefreshListener(swipeRefreshListener)
        holder.binding.root.setHomePageViewLister(homePageViewListener)

        with(holder.binding.root.binding.swipeRefreshLayout) {
            if (pendingRefresh) {
                pendingOffset = targetOffset
            }
            val listener = refreshListener
            if (listener != null) {
                // Within 200 ms of the previous refresh, for example last at 1000 and now 1150,
                // this return exits the whole bindViewHolder because with is inline. The delayed
                // animateToStart below is then not posted either.
                if (System.currentTimeMillis() - lastRefreshTime < 200) {
                    // ignore too frequent refresh calls
                    return
                }
                lastRefreshTime = System.currentTimeMillis()
                listener.setRefreshing(refreshing, true)
            }
            // Runs about 500 ms later, posted through the swipe-refresh layout itself.
            postDelayed({ CustomSwipeRefreshLayout.animateToStart(this) }, 500)
        }
    }

    fun updateRefreshState(isRefreshing: Boolean, animate: Boolean) {
        val holder = currentViewHolder ?: return
        val view = holder.binding.root
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return HomePageItem::class.java.hashCode()
    }


    class ViewHolder(val binding: MainItemHomePageBinding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)

}
