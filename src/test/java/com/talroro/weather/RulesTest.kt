/*
 * Tests app rules that sit below the screens. reqLiveData turns a thrown exception or a
 * non-success HTTP response into the network error, and a failure status in the body into the data
 * error; otherwise it maps the body to a success value. Further tests check how DataUtil removes
 * duplicate added cities, when MisUtil counts ads as due, that a toast without a view still
 * records its text, and how LocationHelper picks a city from a location fix.
 */
package com.talroro.weather

import androidx.lifecycle.LiveData
import com.amap.api.location.AMapLocation
import com.talroro.weather.api.LiveResult
import com.talroro.weather.location.LocationHelper
import com.talroro.weather.model.BaseResponse
import com.talroro.weather.model.Location
import com.talroro.weather.model.STATUS_FAILURE
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.DateTimeUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import com.talroro.weather.viewmodel.reqLiveData
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.io.IOException
import java.util.Date

class RulesTest : AppTest() {

    /**
     * Observes forever and waits, through the base class's waitFor, until a non-null value
     * arrives. The observer is never removed, so this suits only live data used once per test.
     */
    private fun <T> first(liveData: LiveData<T>): T {
        var value: T? = null
        liveData.observeForever { value = it }
        waitFor("the result") { value != null }
        return value!!
    }

    @Test
    fun requestsGiveNetworkOrDataErrors() {
        // On failure the mapper lambda is not reached. Both the thrown IOException and the 500
        // response end up as the same network error message.
        val failed = reqLiveData<BaseResponse, String>({ throw IOException("offline") }) { "" }
        assertEquals(LiveResult.Error(ObjectUtil.NETWORK_ERROR_MSG), first(failed))
        val serverError = reqLiveData<BaseResponse, String>({
            Response.error(500, ResponseBody.create(MediaType.get("text/plain"), "")) }) { "" }
        assertEquals(LiveResult.Error(ObjectUtil.NETWORK_ERROR_MSG), first(serverError))
        // The HTTP call itself succeeds, but a STATUS_FAILURE body becomes the data error instead
        // of a mapped value.
        val refused = reqLiveData({ Response.success(BaseResponse(STATUS_FAILURE, "no city")) }) { it.message }
        assertEquals(LiveResult.Error(ObjectUtil.DATA_ERROR_MSG), first(refused))
        // A body built with only a message counts as a success, and the mapper passes its message
        // through.
        val answered = reqLiveData({ Response.success(BaseResponse(message = "ok")) }) { it.message }
        assertEquals(LiveResult.Success("ok"), first(answered))
    }

    @Test
    fun addedLocationsHaveNoDuplicateShortNamesAndDeleteByName() {
        DataUtil.addLocation(Location("杭州市"))
        // Adding the name without its trailing 市, after the full name is already stored, is
        // skipped as a duplicate.
        DataUtil.addLocation(Location("杭州"))
        DataUtil.addLocation(Location("北京"))
        assertEquals(listOf("杭州市", "北京"), DataUtil.fetchAddedLocations().map { it.name })
        // Deletion needs the exact stored name, so the short form leaves both cities in place.
        DataUtil.deleteLocation(Location("杭州"))
        assertEquals(2, DataUtil.fetchAddedLocations().size)
        DataUtil.deleteLocation(Location("杭州市"))
        assertEquals(listOf("北京"), DataUtil.fetchAddedLocations().map { it.name })
    }

    @Test
    fun adsAreDueThreeDaysAfterTheFirstLaunch() {
        // With no first launch date saved, ads are not due.
        assertFalse(MisUtil.isTheRightTime())
        // A first launch 3 days minus 10 s ago is still too recent. Three days plus 2 s ago is
        // past the threshold.
        DataUtil.saveFirstLaunchDate(Date(DateTimeUtil.plusDays(Date(), -3).time + 10_000))
        assertFalse(MisUtil.isTheRightTime())
        DataUtil.saveFirstLaunchDate(Date(DateTimeUtil.plusDays(Date(), -3).time - 2000))
        assertTrue(MisUtil.isTheRightTime())
    }

    @Test
    fun toastsShowWhenThePlatformGivesTextToastsNoView() {
        // Above 29, ShadowTextToast gives a text toast no view, and the latest toast's text must
        // still be recorded.
        app.applicationInfo.targetSdkVersion = 30
        MisUtil.showToast(app, "数据异常，请稍后重试")
        assertEquals("数据异常，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cityFromTheFixFallsBackToTheProvinceAndShortensHongKong() {
        // A blank city falls back to the province, and a city that is already present is returned
        // even when a province is also set.
        assertEquals("香港", LocationHelper.getCity(AMapLocation().apply { city = "香港特别行政区" }))
        assertEquals("北京市", LocationHelper.getCity(AMapLocation().apply { city = " "; province = "北京市" }))
        assertEquals("杭州市", LocationHelper.getCity(AMapLocation().apply { city = "杭州市"; province = "浙江省" }))
    }
}
