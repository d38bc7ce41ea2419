package com.talroro.weather

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.ShareInfoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import weatherapi.WeatherApiServer
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * Runs the app under Robolectric against the stand-in weather server of stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCityGeocoder::class])
abstract class AppTest {

    companion object {
        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)

        /** Starts the server once for the whole run, before any App is created. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (System.getProperty("weather.api.domain") == null) {
                System.setProperty("weather.api.domain", WeatherApiServer().start().domain)
            }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The activities a test started; each is destroyed after it, so no screen outlives its test. */
    val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun destroyActivities() = controllers.forEach { runCatching { it.destroy() } }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /** Starts the activity that the given one asked for last. */
    fun <T : Activity> startNext(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent)
    }

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper while work on other threads goes on, until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            Thread.sleep(20)
            idle(50)
        }
        fail("timed out waiting for $what")
    }

    fun dialogButton(which: Int) =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick().also { idle() }

    /** Gives the location providers a fix. */
    fun fix(provider: String = LocationManager.GPS_PROVIDER) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(android.location.Location(provider).apply {
            latitude = 30.27; longitude = 120.15; time = System.currentTimeMillis()
        })
    }

    /** A first run as a user makes it: agree to the terms, allow location, at a fix in the city. */
    fun firstRun(city: String): ActivityController<MainActivity> {
        ShadowCityGeocoder.city = city
        fix()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers.add(it) }
        val activity = controller.get()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor("the home weather") { activity.text(R.id.text_location).isNotEmpty() }
        idle(1000)  // the refresh header's closing animation
        return controller
    }

    /** The promotion info is in, and the first launch was four days ago, so the ads are due. */
    fun adsDue() {
        waitFor("the promotion info") { ShareInfoUtil.promotionInfo != null }
        DataUtil.saveFirstLaunchDate(DateTimeUtil.plusDays(Date(), -4))
    }

    /** MainActivity after a first run that agreed and allowed, loading the given city. */
    fun startHome(city: String = "杭州"): MainActivity {
        DataUtil.saveTermsShowed(true)
        DataUtil.saveLastReqLocation(Location(city))
        shadowOf(app).grantPermissions(*PERMISSIONS)
        val activity = start(MainActivity::class.java)
        waitFor("the home weather") { activity.text(R.id.text_location).isNotEmpty() }
        idle(1000)  // the refresh header's closing animation
        return activity
    }
}

/** Gives every Geocoder the address that the test sets. */
@Implements(Geocoder::class)
class ShadowCityGeocoder {
    companion object {
        var city: String? = null
        var province: String? = null
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { locality = city; adminArea = province })
}

fun android.app.Activity.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()
