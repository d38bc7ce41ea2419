/*
 * Stores the app's small persistent state in the SharedPreferences file named after the package.
 * Locations are kept as JSON through JsonUtil, and dates as formatted strings through
 * DateTimeUtil. The added-locations list is never edited in place: each add or delete reads the
 * whole list, changes it, and writes it all back. Every write uses apply, which commits in memory
 * at once and saves to disk in the background.
 */
package com.talroro.weather.util

import android.content.Context
import android.content.SharedPreferences

import com.talroro.weather.App
import com.talroro.weather.model.Location

import java.util.Date

object DataUtil {

    private const val KEY_PRE_LOCATION = "PROD_KEY_PRE_LOCATION"
    private const val KEY_PRE_ADDED_LOCATIONS = "PROD_KEY_PRE_ADDED_LOCATIONS"
    private const val KEY_PRE_TERMS_SHOWED = "PROD_KEY_PRE_TERMS_SHOWED"
    private const val KEY_PRE_FIRST_LAUNCH_DATE = "PROD_KEY_PRE_FIRST_LAUNCH_DATE"
    private const val KEY_PRE_HOME_PR_CLOSE_DATE = "PROD_KEY_PRE_HOME_PR_CLOSE_DATE"

    private val sharedPreferences: SharedPreferences
        get() {
            val context = App.context
            return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }

    private fun saveDate(key: String, date: Date) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // The date is stored in DateTimeUtil's second-precision pattern, so fetchDate reads back
        // the same instant without its milliseconds.
        val dateStr: String = DateTimeUtil.detailedDateString(date)
        editor.putString(key, dateStr)
        editor.apply()
    }

    private fun fetchDate(key: String): Date? {
        val dateStr: String? = sharedPreferences.getString(key, null)
        // A key that was never saved gives null rather than a default date.
        return if (dateStr != null) DateTimeUtil.dateFromString(dateStr) else null
    }

    fun saveLastReqLocation(location: Location) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(KEY_PRE_LOCATION, location.jsonString)
        editor.apply()
    }

    fun fetchLastReqLocation(): Location? {
        val json = sharedPreferences.getString(KEY_PRE_LOCATION, null)
        // Null when nothing was saved, or when JsonUtil fails to parse the stored JSON.
        return if (json != null) JsonUtil.transformToLocation(json) else null
    }

    fun addLocation(loc: Location) {
        val locations: MutableList<Location> = fetchAddedLocations()
        // Duplicates are judged by shortName, so adding a location whose shortName is already
        // stored does nothing, even if other fields differ.
        val isNewLocation = locations.all { it.shortName != loc.shortName }
        if (isNewLocation) {
            locations.add(loc)
            saveAddedLocations(locations)
        }
    }

    fun deleteLocation(loc: Location) {
        val list: MutableList<Location> = fetchAddedLocations()
        // Deletion matches on name rather than shortName and removes only the first match.
        val idx: Int = list.indexOfFirst { it.name == loc.name }
        if (idx >= 0) {
            list.removeAt(idx)
            saveAddedLocations(list)
        }
    }

    private fun saveAddedLocations(locations: List<Location>) {
        // The whole list is written again on every change.
        val list: String? = JsonUtil.transformToJsonString(locations)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(KEY_PRE_ADDED_LOCATIONS, list)
        editor.apply()
    }

    fun fetchAddedLocations(): MutableList<Location> {
        val json = sharedPreferences.getString(KEY_PRE_ADDED_LOCATIONS, null)
        // The result is a fresh mutable copy, so callers can change it freely and it is saved only
        // through saveAddedLocations.
        return if (json != null) JsonUtil.transformToLocationList(json)!!.toMutableList() else mutableListOf()
    }

    fun saveTermsShowed(isShowed: Boolean) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(KEY_PRE_TERMS_SHOWED, isShowed)
        editor.apply()
    }

    fun fetchTermsShowed(): Boolean {
        // Stays false until saveTermsShowed(true) has been called.
        return sharedPreferences.getBoolean(KEY_PRE_TERMS_SHOWED, false)
    }

    fun saveFirstLaunchDate(date: Date) {
        saveDate(KEY_PRE_FIRST_LAUNCH_DATE, date)
    }

    fun fetchFirstLaunchDate(): Date? {
        return fetchDate(KEY_PRE_FIRST_LAUNCH_DATE)
    }

    fun saveHomePrCloseDate(date: Date) {
        saveDate(KEY_PRE_HOME_PR_CLOSE_DATE, date)
    }

    fun fetchHomePrCloseDate(): Date? {
        return fetchDate(KEY_PRE_HOME_PR_CLOSE_DATE)
    }

}
