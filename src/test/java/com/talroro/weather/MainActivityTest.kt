package com.talroro.weather

import android.content.DialogInterface
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talroro.weather.ui.LineChartView
import com.talroro.weather.util.DataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class MainActivityTest : AppTest() {

    @Test
    fun firstRunAgreeAllowLocatesAndShowsHome() {
        val controller = firstRun("杭州市")
        val activity = controller.get()
        assertTrue(DataUtil.fetchTermsShowed())
        assertEquals(PERMISSIONS.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("杭州", activity.text(R.id.text_location))
        assertEquals("9° 多云", activity.text(R.id.text_current))
        assertEquals("多云", activity.text(R.id.weather_1_desc))
        assertEquals("小雨", activity.text(R.id.weather_3_desc))
        assertEquals("轻度污染", activity.text(R.id.weather_3_air_text))
        assertEquals(View.VISIBLE, activity.findViewById<LineChartView>(R.id.line_chart).visibility)
        assertEquals("杭州市", DataUtil.fetchLastReqLocation()!!.name)
        assertNotNull(DataUtil.fetchFirstLaunchDate())
        controller.destroy()
    }
}
