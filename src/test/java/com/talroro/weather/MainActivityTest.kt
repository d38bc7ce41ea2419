package com.talroro.weather

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qq.e.ads.nativ.NativeExpressADView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.talroro.weather.model.Location
import com.talroro.weather.ui.HomeFragment
import com.talroro.weather.ui.LineChartView
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.ShareInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

class MainActivityTest : AppTest() {

    private fun homeFragment(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun refreshLayout(activity: MainActivity) = activity.findViewById<View>(R.id.refresh_layout) as RefreshLayout

    private fun homeAd(activity: MainActivity): NativeExpressADView? =
        activity.findViewById<ViewGroup?>(R.id.ad_container)?.getChildAt(0) as NativeExpressADView?

    private fun findList(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** The home with its due ad shown, and that ad's close control clicked. */
    private fun closeDueHomeAd(): MainActivity {
        adsDue()
        val activity = startHome()
        waitFor("the home ad") { homeAd(activity) != null }
        homeAd(activity)!!.closeButton.performClick()
        return activity
    }

    /** Answers MainActivity's permission request with the given result for each permission. */
    private fun answerPermissions(activity: MainActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun firstRunAgreeAllowLocatesAndShowsHome() {
        DataUtil.saveFirstLaunchDate(DateTimeUtil.dateFromString("2026-01-02T03:04:05"))
        val activity = firstRun("杭州市").get()
        assertTrue(DataUtil.fetchTermsShowed())
        assertEquals(PERMISSIONS.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        assertEquals("杭州", activity.text(R.id.text_location))
        assertEquals("9° 多云", activity.text(R.id.text_current))
        assertEquals("多云", activity.text(R.id.weather_1_desc))
        assertEquals("12/17".length, activity.text(R.id.weather_2_date).length)
        assertEquals("小雨", activity.text(R.id.weather_3_desc))
        assertEquals("轻度污染", activity.text(R.id.weather_3_air_text))
        val icon = activity.findViewById<ImageView>(R.id.weather_3_icon).drawable
        assertEquals(R.drawable.weather_13, shadowOf(icon).createdFromResId)
        val air = activity.findViewById<View>(R.id.weather_3_air_view).background
        assertEquals(R.drawable.air_quality_level_3, shadowOf(air).createdFromResId)
        assertEquals(View.VISIBLE, activity.findViewById<LineChartView>(R.id.line_chart).visibility)
        assertEquals("杭州市", DataUtil.fetchLastReqLocation()!!.name)
        waitFor("the added city") { DataUtil.fetchAddedLocations().map { it.name } == listOf("杭州市") }
        // The first launch date is stored once and kept.
        assertEquals("2026-01-02T03:04:05", DateTimeUtil.detailedDateString(DataUtil.fetchFirstLaunchDate()!!))
    }

    @Test
    fun firstRunCancelLoadsTheDefaultCityAndStoresTheFirstLaunch() {
        val activity = start(MainActivity::class.java)
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the default city") { activity.text(R.id.text_location) == "杭州" }
        assertFalse(DataUtil.fetchTermsShowed())
        waitFor("the first launch date") { DataUtil.fetchFirstLaunchDate() != null }
    }

    @Test
    fun deniedPermissionsCancelLoadsTheDefaultCity() {
        DataUtil.saveTermsShowed(true)
        val activity = start(MainActivity::class.java)
        answerPermissions(activity, PackageManager.PERMISSION_DENIED)
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the default city") { activity.text(R.id.text_location) == "杭州" }
    }

    @Test
    fun anInterruptedPermissionRequestShowsTheMissingPermissionDialog() {
        DataUtil.saveTermsShowed(true)
        val activity = start(MainActivity::class.java)
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(), IntArray(0))
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the default city") { activity.text(R.id.text_location) == "杭州" }
    }

    @Test
    fun deniedPermissionsSettingsOpensTheAppDetailsAndLoadsOnReturn() {
        DataUtil.saveTermsShowed(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers.add(it) }
        val activity = controller.get()
        answerPermissions(activity, PackageManager.PERMISSION_DENIED)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.talroro.weather"), settings.data)
        idle(3000)
        assertEquals("", activity.text(R.id.text_location))

        controller.pause().resume()
        waitFor("the weather after settings") { activity.text(R.id.text_location) == "杭州" }
    }

    @Test
    fun onAnEmulatorTheEmulatorCityLoads() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11")
        DataUtil.saveTermsShowed(true)
        shadowOf(app).grantPermissions(*PERMISSIONS)
        val activity = start(MainActivity::class.java)
        waitFor("the emulator city") { activity.text(R.id.text_location) == "齐齐哈尔" }
    }

    @Test
    fun locationServiceOffShowsItsToast() {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(false)
        DataUtil.saveTermsShowed(true)
        shadowOf(app).grantPermissions(*PERMISSIONS)
        start(MainActivity::class.java)
        idle()
        assertEquals("定位服务没有开启，请打开手机的定位服务开关", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fewerThanFourDaysAndUnknownCitiesShowTheirToast() {
        for (city in listOf("三沙", "火星")) {
            ShadowToast.reset()
            DataUtil.saveTermsShowed(true)
            DataUtil.saveLastReqLocation(Location(city))
            shadowOf(app).grantPermissions(*PERMISSIONS)
            val activity = start(MainActivity::class.java)
            waitFor("the toast for $city") { ShadowToast.getTextOfLatestToast() == "数据异常，请稍后重试" }
            assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.home_primary).visibility)
        }
    }

    @Test
    fun pullingReloadsAndStartReloadsOnlyAfterAnHour() {
        val activity = startHome()
        val location = activity.findViewById<android.widget.TextView>(R.id.text_location)
        location.text = ""
        refreshLayout(activity).autoRefresh()
        waitFor("the reload by pulling") { location.text.isNotEmpty() }

        val controller = controllers.single()
        location.text = ""
        controller.pause().stop().restart().resume()
        idle(3000)
        assertEquals("", location.text.toString())

        // The last request was made a day ago.
        HomeFragment::class.java.getDeclaredField("lastReqDate").apply { isAccessible = true }
                .set(homeFragment(activity), DateTimeUtil.plusDays(Date(), -1))
        controller.pause().stop().restart().resume()
        waitFor("the reload on start") { location.text.isNotEmpty() }
    }

    @Test
    fun afterRecreationTheHomeLoadsAndTheTabsSwitch() {
        startHome()
        val activity = controllers.single().recreate().get()
        waitFor("the home weather") { activity.text(R.id.text_location) == "杭州" }
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_about
        idle()
        assertEquals("1.0.0", activity.text(R.id.detail_version))
    }

    @Test
    fun switchPopupOffersEightAddedCitiesAndReloadsThePick() {
        val cities = listOf("北京", "上海", "香港", "齐齐哈尔", "三沙", "广州", "深圳", "天津", "南京")
        cities.forEach { DataUtil.addLocation(Location(it)) }
        val activity = startHome()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.switch_location))
        val popup = shadowOf(app).latestPopupWindow
        val list = findList(popup.contentView)!!
        assertEquals(8, list.adapter.count)
        list.performItemClick(null, 2, 2)
        waitFor("the picked city") { activity.text(R.id.text_location) == "香港" }
    }

    @Test
    fun aboutTabOpensTheLinksAndHidesTheLocationItems() {
        val activity = startHome()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val menu = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        nav.selectedItemId = R.id.navigation_about
        idle()
        assertEquals("1.0.0", activity.text(R.id.detail_version))
        assertFalse(menu.findItem(R.id.add_location).isVisible || menu.findItem(R.id.switch_location).isVisible)
        activity.findViewById<View>(R.id.row_privacy).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://weather-docs.example/privacy_policy.html", browser.dataString)
        activity.findViewById<View>(R.id.row_terms).performClick()
        assertEquals("https://weather-docs.example/terms_of_service.html", shadowOf(activity).nextStartedActivity.dataString)

        nav.selectedItemId = R.id.navigation_home
        idle()
        assertTrue(menu.findItem(R.id.add_location).isVisible && menu.findItem(R.id.switch_location).isVisible)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_rows).visibility)
    }

    @Test
    fun homeAdShowsAfterThreeDaysAndCloseOnceHidesItForTheRun() {
        val activity = closeDueHomeAd()
        assertNull(activity.findViewById<View>(R.id.ad_banner_home))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        try {
            assertTrue(ShareInfoUtil.getHomePrClosed())
            refreshLayout(activity).autoRefresh()
            idle(3000)
            assertNull(homeAd(activity))
        } finally {
            ShareInfoUtil.setHomePrClosed(false)
        }
    }

    @Test
    fun closeOneMonthKeepsTheHomeAdAwayUntilThatDate() {
        val activity = closeDueHomeAd()
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        val days = DateTimeUtil.secondsOffset(DataUtil.fetchHomePrCloseDate()!!, Date()) / 86400.0
        assertEquals(31.0, days, 0.01)

        val next = startHome()
        idle(3000)
        assertNull(homeAd(next))

        // Once the month has passed, a refresh shows the next ad.
        DataUtil.saveHomePrCloseDate(DateTimeUtil.plusDays(Date(), -1))
        refreshLayout(activity).autoRefresh()
        waitFor("the ad after the month") { homeAd(activity) != null }
    }

    @Test
    fun noHomeAdBeforeThreeDays() {
        waitFor("the promotion info") { ShareInfoUtil.promotionInfo != null }
        DataUtil.saveFirstLaunchDate(DateTimeUtil.plusDays(Date(), -2))
        val activity = startHome()
        idle(3000)
        assertNull(homeAd(activity))
        assertNotNull(DataUtil.fetchFirstLaunchDate())
    }
}
