/*
 * Shared constants: air-quality labels matched by MisUtil.getAirLevelCode, channel names, event
 * keys, error messages, resource type names for getIdentifier, and private fallback city names
 * used to build a default Location.
 */
package com.talroro.weather.util

import com.talroro.weather.model.Location

/**
 * 记录常用静态变量和常量值
 */
object ObjectUtil {

    //空气质量等级 优
    const val AIR_QUALITY_LEVEL_1 = "优"

    //空气质量等级 良
    const val AIR_QUALITY_LEVEL_2 = "良"

    //空气质量等级 轻度污染
    const val AIR_QUALITY_LEVEL_3 = "轻度污染"

    //空气质量等级 中度污染
    const val AIR_QUALITY_LEVEL_4 = "中度污染"

    //空气质量等级 重度污染
    const val AIR_QUALITY_LEVEL_5 = "重度污染"

    //空气质量等级 严重污染
    const val AIR_QUALITY_LEVEL_6 = "严重污染"

    const val CHANNEL_HUAWEI: String = "HuaWei"
    const val CHANNEL_XIAOMI: String = "XiaoMi"
    const val CHANNEL_OPPO: String = "OPPO"
    const val CHANNEL_VIVO: String = "VIVO"
    const val CHANNEL_YINGYONGBAO: String = "YingYongBao"

    private const val DEFAULT_CITY: String = "杭州"
    private const val DEFAULT_CITY_EMULATOR: String = "齐齐哈尔"

    //事件标识
    const val EVENT_LOAD_HOME = "load_weather_home"
    const val EVENT_LOAD_24HOURS = "load_weather_24hours"
    const val EVENT_LOAD_15DAYS = "load_weather_15days"
    const val EVENT_LOAD_SUGGESTIONS = "load_suggestions"

    //系统常量
    const val EXTRA_JSON_STRING = "EXTRA_JSON_STRING"
    const val EMPTY_JSON = "{}"
    const val NETWORK_ERROR_MSG = "网络异常，请稍后重试"
    const val DATA_ERROR_MSG = "数据异常，请稍后重试"

    /**
     * Passed as the defType argument of Resources.getIdentifier by MisUtil.getRid and
     * MisUtil.getDrawable.
     */
    const val TYPE_DRAWABLE = "drawable"
    const val TYPE_ID = "id"

    /**
     * Each call constructs a new Location from the private city name, so callers never share one
     * instance.
     */
    fun getDefaultLocation(): Location {
        return Location(DEFAULT_CITY)
    }

    fun getDefaultLocationEmulator(): Location {
        return Location(DEFAULT_CITY_EMULATOR)
    }

}
