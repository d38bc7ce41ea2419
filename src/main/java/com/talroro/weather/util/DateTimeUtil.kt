/*
 * Small date helpers shared by DataUtil for storing dates as text and by callers doing date
 * arithmetic.
 */
package com.talroro.weather.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtil {

    /**
     * One formatter is shared by format and parse, so saved and loaded strings always use the same
     * pattern.
     */
    private val detailedDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)

    fun secondsOffset(from: Date, to: Date): Long {
        // The result is positive when from is later than to, and integer division truncates, so
        // 2500 ms gives 2.
        val diff = from.time - to.time
        return diff / 1000
    }

    /** "yyyy-MM-dd'T'HH:mm:ss" */
    fun detailedDateString(date: Date): String = detailedDateFormat.format(date)

    fun dateFromString(detailedDateString: String): Date = detailedDateFormat.parse(detailedDateString)!!

    fun plusDays(date: Date, days: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        // Negative days move the date back, and the calendar handles month and year rollover.
        cal.add(Calendar.DATE, days)
        return cal.time
    }

}
