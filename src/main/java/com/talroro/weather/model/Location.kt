/*
 * Models a city that is read from and written to JSON; UI-only fields are excluded through
 * JsonIgnore getters. Unknown JSON fields are skipped. A companion builds the fixed list of hot
 * cities.
 */
package com.talroro.weather.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.talroro.weather.util.JsonUtil
import com.talroro.weather.util.MisUtil

@JsonIgnoreProperties(ignoreUnknown = true)
data class Location(
    var name: String = ""
) {
    /**
     * Declared in the body, so unlike name it is left out of equals, hashCode, toString and copy.
     * Two Locations with the same name but different adcodes therefore compare equal.
     */
    var adcode: String = ""

    @get:JsonIgnore
    var sectionTitle: String = ""

    @get:JsonIgnore
    var isHot: Boolean = false

    constructor(name: String, isHot: Boolean) : this(name) {
        this.isHot = isHot
    }

    @get:JsonIgnore
    val shortName: String get() = MisUtil.removeSuffix(name, "市")
    @get:JsonIgnore
    val jsonString: String get() = JsonUtil.transformToJsonString(this)!!

    companion object {
        const val SECTION_TITLE_ADDED = "已添加城市"

        /**
         * Returns a new mutable list on each call; only the first entry sets sectionTitle, and the
         * rest keep it empty.
         */
        fun hotLocations(): MutableList<Location> {
            return mutableListOf<Location>().apply {
                add(Location("北京", true).apply { sectionTitle = "热门城市" })
                add(Location("上海", true))
                add(Location("广州", true))
                add(Location("深圳", true))
                add(Location("天津", true))
                add(Location("南京", true))
                add(Location("杭州", true))
                add(Location("合肥", true))
                add(Location("武汉", true))
                add(Location("重庆", true))
                add(Location("成都", true))
                add(Location("厦门", true))
                add(Location("长沙", true))
                add(Location("郑州", true))
                add(Location("西安", true))
                add(Location("济南", true))
                add(Location("沈阳", true))
                add(Location("长春", true))
            }
        }

    }

}
