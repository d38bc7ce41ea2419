/*
 * Robolectric tests, running on the AppTest base, for views and screens from outside the weather
 * package: a scroll view whose drag interception depends on a callback, a view pager that sizes
 * itself from its grandparent, a geometric box, the life-index screen and a lock screen. The
 * screen tests work through static state: RegionManager.manager.region, the forecasts and
 * localTimes maps of RegionWeatherHelper, and ConfigReader.config. Each test sets that state
 * before starting its screen. The last test puts the config back from the assets in a finally
 * block, so later tests in the same process see the default config.
 */
package com.talroro.weather

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.viewpager.widget.PagerAdapter
import app.buffers.Bounds
import com.ark.superweather.cn.ConfigReader
import com.ark.superweather.cn.LifeIndexItem
import com.ark.superweather.cn.LifeIndexType
import com.ark.superweather.cn.RegionManager
import com.ark.superweather.cn.RegionWeatherHelper
import com.baidu.mobads.sdk.api.CpuAdView
import com.oh.app.main.aqi.detail.LifeIndexActivity
import com.oh.app.main.forecast.views.CustomScrollView
import com.oh.app.main.forecast.views.CustomViewPager
import com.oh.app.modules.smartlocker.screen.HeaderView
import com.oh.app.modules.smartlocker.screen.Zodiac4Activity
import com.oh.app.repositories.region.Region
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OtherVersionsTest : AppTest() {

    /**
     * Sends a single event whose down time and event time are both the current uptime, and returns
     * whether the view consumed it.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) = view.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Feeds a DOWN at (50, 200) and, 10 ms later, a MOVE offset by dx and dy into the given
     * intercept function. Only the MOVE's answer is returned, because a drag is taken over on the
     * move and not on the down. With dy of -150, the finger moves up to y = 50.
     */
    private fun drag(view: View, dx: Float, dy: Float, intercept: (MotionEvent) -> Boolean): Boolean {
        val now = SystemClock.uptimeMillis()
        intercept(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        return intercept(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50f + dx, 200f + dy, 0))
    }

    @Test
    fun customScrollViewLetsTheTopActionDecideAndReportsTheOffset() {
        val scroll = CustomScrollView(app, null)
        // A child at least 2000 px high inside a 300 px viewport gives 1700 px to scroll. Without
        // it the scroll view would have nothing to scroll, so the false case below would prove
        // nothing.
        scroll.addView(View(app).apply { minimumHeight = 2000 })
        scroll.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 100, 300)
        // While the callback answers true, the same 150 px upward drag is not intercepted. Once it
        // answers false, the drag is intercepted.
        scroll.setIsTopAction { true }
        assertFalse(drag(scroll, 0f, -150f) { scroll.onInterceptTouchEvent(it) })
        scroll.setIsTopAction { false }
        assertTrue(drag(scroll, 0f, -150f) { scroll.onInterceptTouchEvent(it) })

        var offset = -1
        scroll.setScrollChangedListener(object : CustomScrollView.ScrollChangedListener {
            override fun onScrolled(scrollY: Int) { offset = scrollY }
        })
        // 50 lies inside the 0 to 1700 scroll range, so the listener receives it unchanged.
        scroll.scrollTo(0, 50)
        assertEquals(50, offset)
    }

    @Test
    fun customViewPagerTakesTheGrandparentsHeightAndNoTouchWhenItCantScroll() {
        val exactly = { size: Int -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) }
        val alone = CustomViewPager(app, null)
        // With no parent, an exact 300 px height spec is kept as it is.
        alone.measure(exactly(100), exactly(300))
        assertEquals(300, alone.measuredHeight)

        val pager = CustomViewPager(app, null)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int) = View(app).also { container.addView(it) }
        }
        // The grandparent is laid out at 400 px high without being measured. The pager then
        // measures 400 even though its own spec allows at most 50, which shows its height comes
        // from the grandparent.
        val grandparent = FrameLayout(app).apply { addView(FrameLayout(app).apply { addView(pager) }) }
        grandparent.layout(0, 0, 100, 400)
        pager.measure(exactly(100), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST))
        assertEquals(400, pager.measuredHeight)
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 200f, 0)
        // With two pages in the adapter the pager takes the down event, and after canScroll is
        // cleared neither its touch nor its intercept handler takes it.
        assertTrue(pager.onTouchEvent(down))
        pager.canScroll = false
        assertFalse(pager.onTouchEvent(down) || pager.onInterceptTouchEvent(down))
    }

    @Test
    fun boundsContainTheirEdgesAndIntersectOnlyWithOverlap() {
        // The first pair is the x range, since centerX comes out as 5.0, the middle of 0 and 10. A
        // point on the edge x = 10 counts as inside.
        val bounds = Bounds(0.0, 10.0, 0.0, 5.0)
        assertTrue(bounds.contains(10.0, 0.0))
        assertFalse(bounds.contains(10.1, 2.0))
        // The boxes share the area where x is 9 to 10 and y is 4 to 5. The second box only touches
        // along the edge x = 10, and touching alone does not count as intersecting.
        assertTrue(bounds.intersects(Bounds(9.0, 20.0, 4.0, 8.0)))
        assertFalse(bounds.intersects(Bounds(10.0, 20.0, 0.0, 5.0)))
        assertEquals(5.0, bounds.centerX, 0.0)
    }

    @Test
    fun lifeIndexScreenShowsTheRegionsForecast() {
        val region = Region("hz", "杭州")
        RegionManager.manager.region = region
        // The screen builds its subtitle from this Today entry and the second temperature range,
        // giving the low of 3 and the high of 12.
        val today = RegionWeatherHelper.Today(0, "东", "3", "晴朗")
        val ranges = listOf(RegionWeatherHelper.TemperatureRange("9", "1"), RegionWeatherHelper.TemperatureRange("12", "3"))
        RegionWeatherHelper.forecasts["hz"] = RegionWeatherHelper.Forecast(today, ranges)
        // A stored local time for the region makes the update label show the current hour and
        // minute. After the map is cleared below, the label shows dashes.
        RegionWeatherHelper.localTimes["hz"] = Date().time
        val item = LifeIndexItem(LifeIndexType.UMBRELLA, "带伞", "有降水")

        LifeIndexActivity.start(app, item)
        val intent = shadowOf(app).nextStartedActivity
        // The screen is started from the application context rather than an activity, which on
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val screen = start(LifeIndexActivity::class.java, intent)
        assertEquals("杭州", screen.text(com.oh.app.R.id.region_label))
        assertEquals(SimpleDateFormat("HH:mm", Locale.ENGLISH).format(Date()) + " 更新", screen.text(com.oh.app.R.id.update_time_label))
        assertEquals("晴3~12°\n东风3级", screen.text(com.oh.app.R.id.life_index_subtitle))
        assertEquals("雨伞", screen.text(com.oh.app.R.id.header_title_label))
        assertEquals("带伞", screen.text(com.oh.app.R.id.life_index_title))
        assertEquals("雨伞指数建议", screen.text(com.oh.app.R.id.life_index_suggest))
        assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        // With only one temperature range, the temperature span in the subtitle is replaced by the
        // fourth Today field.
        RegionWeatherHelper.forecasts["hz"] = RegionWeatherHelper.Forecast(today, ranges.take(1))
        RegionWeatherHelper.localTimes.clear()
        // This intent is built by hand, with the same extra key that start puts the item under.
        val fewer = start(LifeIndexActivity::class.java, Intent(app, LifeIndexActivity::class.java)
                .putExtra("EXTRA_KEY_LIFE_INDEX_TYPE", item))
        assertEquals("晴晴朗\n东风3级", fewer.text(com.oh.app.R.id.life_index_subtitle))
        assertEquals("-- 更新", fewer.text(com.oh.app.R.id.update_time_label))
    }

    @Test
    fun lockScreenShowsTheClockAndUnlocksOnARightSlide() {
        val screen = start(Zodiac4Activity::class.java)
        val root = screen.findViewById<View>(com.oh.app.R.id.root_view)
        val header = screen.findViewById<HeaderView>(com.oh.app.R.id.header_view)
        assertEquals(SimpleDateFormat("HH:mm", Locale.CHINA).format(Date()), header.timeView.text.toString())
        // Under the default config from the assets, no news view is added.
        assertEquals(0, screen.findViewById<ViewGroup>(com.oh.app.R.id.news_container_view).childCount)

        // A 40 px move to the right scrolls the root by -40, so the content follows the finger.
        // Releasing after so short a slide snaps the root back to 0 and leaves the screen open.
        touch(root, MotionEvent.ACTION_DOWN, 10f, 200f)
        touch(root, MotionEvent.ACTION_MOVE, 50f, 200f)
        assertEquals(-40, root.scrollX)
        touch(root, MotionEvent.ACTION_UP, 50f, 200f)
        assertEquals(0, root.scrollX)
        assertFalse(screen.isFinishing)

        touch(root, MotionEvent.ACTION_DOWN, 10f, 200f)
        // A slide of 0.8 of the root's width, followed by release, finishes the screen.
        touch(root, MotionEvent.ACTION_MOVE, 10f + root.width * 0.8f, 200f)
        touch(root, MotionEvent.ACTION_UP, 10f + root.width * 0.8f, 200f)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun lockScreenMenuClosesItAndAConfiguredAppIdShowsTheNews() {
        // A config that carries an app id makes the screen add a news view. That view's text
        // includes the id.
        ConfigReader.config = JSONObject("""{"Application": {"Ads": {"BaiduAd": {"AppId": "a1b2"}}}}""")
        try {
            val screen = start(Zodiac4Activity::class.java)
            val news = screen.findViewById<ViewGroup>(com.oh.app.R.id.news_container_view)
            assertEquals("资讯 a1b2 / 1022", (news.getChildAt(0) as CpuAdView).text.toString())

            screen.findViewById<View>(com.oh.app.R.id.news_screen_menu).performClick()
            val menu = screen.popupWindow!!
            assertTrue(menu.isShowing)
            menu.contentView.findViewById<TextView>(com.oh.app.R.id.close_screen_lock_view).performClick()
            assertFalse(menu.isShowing)
            assertTrue(screen.isFinishing)

            // A menu still open when the screen goes is closed with it.
            screen.findViewById<View>(com.oh.app.R.id.news_screen_menu).performClick()
            assertTrue(menu.isShowing)
            // controllers is expected to hold exactly one activity controller. Taking the screen
            // through pause, stop and destroy has to dismiss the menu that was reopened above.
            controllers.single().pause().stop().destroy()
            assertFalse(menu.isShowing)
        } finally {
            // ConfigReader.config is static, so it is reloaded from config.json in the assets even
            // if an assertion above fails.
            ConfigReader.config = JSONObject(app.assets.open("config.json").reader().readText())
        }
    }
}
