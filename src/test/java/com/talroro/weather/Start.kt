package com.talroro.weather

import org.junit.Test

/**
 * The README's start (`mvn test -Pstart`; the test command leaves it out): MainActivity under
 * Robolectric, against the stand-in weather server, through a first run as a user makes it, then
 * what the home screen shows.
 */
class Start : AppTest() {

    @Test
    fun run() {
        val activity = firstRun(System.getProperty("start.city", "杭州市")).get()
        println("\n${activity.text(R.id.text_location)}  ${activity.text(R.id.text_current)}")
        for (i in 1..4) {
            val column = listOf("week_date", "date", "desc", "air_text").map {
                activity.text(activity.resources.getIdentifier("weather_${i}_$it", "id", activity.packageName))
            }
            println(column.joinToString("  "))
        }
    }
}
