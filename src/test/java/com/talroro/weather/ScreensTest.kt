/*
 * Robolectric tests that reach the list screens from the home screen and check the rows they show.
 * The ad helpers make an ad due first and wait for both the rows and a NativeExpressADView inside
 * the ad container. A second pull to refresh must swap that ad for a new one while keeping a
 * single header, and closing it must remove the header. The locations test covers searching,
 * adding, deleting and switching cities, then checks that the home screen reloads for the picked
 * city.
 */
package com.talroro.weather

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.qq.e.ads.nativ.NativeExpressADView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.talroro.weather.adapter.LocationSearchableListAdapter
import com.talroro.weather.adapter.LocationsListAdapter
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.ShareInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Date

class ScreensTest : AppTest() {

    private fun list(activity: android.app.Activity) = activity.findViewById<ListView>(R.id.list_view)

    /** The text of a view in the list's row at the position, header rows counted. */
    private fun ListView.rowText(position: Int, id: Int) =
        adapter.getView(position, null, this).findViewById<TextView>(id).text.toString()

    /**
     * Returns the resource id the row icon's drawable was created from, which Robolectric's shadow
     * records.
     */
    private fun ListView.rowIcon(position: Int) =
        shadowOf(adapter.getView(position, null, this).findViewById<ImageView>(R.id.icon).drawable).createdFromResId

    /**
     * Reads the name of every adapter position, header rows included.
     */
    private fun ListView.names(): List<String> = (0 until adapter.count).map { rowText(it, R.id.name) }

    /** Opens the screen from its home row, with the ad due, and waits for its rows. */
    private fun <T : android.app.Activity> openFromHome(row: Int, type: Class<T>): ListView {
        adsDue()
        val home = startHome()
        home.findViewById<View>(row).performClick()
        val list = list(startNext(home, type))
        // The rows and the ad arrive asynchronously, so the wait lasts until the adapter is set
        // and the ad container has a child.
        waitFor("the rows and the ad") { list.adapter != null && list.findViewById<View>(R.id.ad_container).let {
            it is android.view.ViewGroup && it.childCount > 0 } }
        return list
    }

    /**
     * Returns null when the container has no child, because getChildAt then gives null.
     */
    private fun ad(list: ListView) = list.findViewById<android.view.ViewGroup>(R.id.ad_container).getChildAt(0) as NativeExpressADView?

    /** Another pull keeps one ad header; closing the ad removes it for the rest of the screen's life. */
    private fun closeAd(list: ListView) {
        val first = ad(list)
        idle(1000)  // the refresh header's closing animation
        ((list.context as android.app.Activity).findViewById<View>(R.id.refresh_layout) as RefreshLayout).autoRefresh()
        // The wait needs an ad instance different from the first, which shows that the refresh
        // replaced the ad.
        waitFor("the next ad") { ad(list).let { it != null && it !== first } }
        assertEquals(1, list.headerViewsCount)
        ad(list)!!.closeButton.performClick()
        assertEquals(0, list.headerViewsCount)
    }

    @Test
    fun hourlyScreenShowsTheHoursWithTheirIcons() {
        val list = openFromHome(R.id.row_hourly, HourlyActivity::class.java)
        // Position 0 is the ad header, so this is the header plus 8 hour rows, and position 1 is
        // the first hour.
        assertEquals(1 + 8, list.adapter.count)
        assertEquals("多云", list.rowText(1, R.id.text))
        assertEquals("9°", list.rowText(1, R.id.temperature))
        assertEquals(R.drawable.weather_0, list.rowIcon(3))
        closeAd(list)
    }

    @Test
    fun dailyScreenShowsTheFifteenDaysOfTheHome() {
        val list = openFromHome(R.id.row_daily, DailyActivity::class.java)
        // The ad header plus 15 day rows. Position 3 is the third day.
        assertEquals(1 + 15, list.adapter.count)
        assertEquals("小雨", list.rowText(3, R.id.desc))
        assertEquals("11°", list.rowText(3, R.id.high))
        assertEquals("6°", list.rowText(3, R.id.low))
        assertEquals(R.drawable.weather_13, list.rowIcon(3))
        closeAd(list)
    }

    @Test
    fun suggestionsScreenShowsTheSuggestions() {
        val list = openFromHome(R.id.row_suggestions, SuggestionsActivity::class.java)
        // The ad header plus 4 suggestion rows.
        assertEquals(1 + 4, list.adapter.count)
        assertEquals("穿衣", list.rowText(1, R.id.title))
        assertEquals("建议着厚外套加毛衣等服装。", list.rowText(1, R.id.detail))
        closeAd(list)
    }

    @Test
    fun locationsScreenSearchesAddsDeletesAndSwitches() {
        val home = startHome()
        // The home screen adds one city on its own, and the test waits for it before opening the
        // screen.
        waitFor("the added city") { DataUtil.fetchAddedLocations().size == 1 }
        assertTrue(shadowOf(home).clickMenuItem(R.id.add_location))
        val screen = startNext(home, LocationsActivity::class.java)
        val list = list(screen)
        val search = screen.findViewById<EditText>(R.id.search_text)
        // Row 0 carries the title of the added section and row 1 the title of the hot cities, so
        // the added city comes first and the hot cities follow.
        assertEquals(listOf("杭州") + Location.hotLocations().map { it.name }, list.names())
        assertEquals(Location.SECTION_TITLE_ADDED, list.rowText(0, R.id.section_title))
        assertEquals("热门城市", list.rowText(1, R.id.section_title))

        search.setText("北")
        // Typing swaps in the search adapter. Clearing the text restores the list adapter at once,
        // with no wait needed.
        waitFor("the search results") { list.adapter is LocationSearchableListAdapter }
        assertEquals(listOf("北京"), list.names())
        search.setText("")
        assertTrue(list.adapter is LocationsListAdapter)

        search.setText("齐")
        waitFor("the search results") { list.adapter is LocationSearchableListAdapter }
        // Picking the first search result adds that city after the one already added and clears
        // the search text.
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("", search.text.toString())
        assertEquals(listOf("杭州", "齐齐哈尔"), list.names().take(2))
        assertEquals(listOf("杭州", "齐齐哈尔"), DataUtil.fetchAddedLocations().map { it.name })

        // Position 1 is the city just added, and the dialog's positive button deletes it. That
        // moves the first hot city up to position 1.
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("杭州"), DataUtil.fetchAddedLocations().map { it.name })
        assertEquals("北京", list.names()[1])
        // A hot city is not deleted.
        assertEquals(false, list.onItemLongClickListener.onItemLongClick(list, null, 1, 1))

        // The location label is blanked first, so the wait below passes only once the home screen
        // has reloaded for the picked city at position 2.
        home.findViewById<TextView>(R.id.text_location).text = ""
        list.performItemClick(null, 2, 2)
        assertTrue(screen.isFinishing)
        waitFor("the home for the picked city") { home.text(R.id.text_location) == "上海" }
    }
}
