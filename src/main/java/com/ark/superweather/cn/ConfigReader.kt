package com.ark.superweather.cn

import com.talroro.weather.App
import org.json.JSONObject

/**
 * Reads values from the app's config (assets/config.json) by their path of keys; a missing value
 * gives the default.
 */
object ConfigReader {

    private var loaded: JSONObject? = null

    var config: JSONObject
        get() = loaded ?: JSONObject(App.context.assets.open("config.json").reader().use { it.readText() })
                .also { loaded = it }
        set(value) {
            loaded = value
        }

    private fun find(path: Array<out String>): Any? {
        var node: Any? = config
        for (key in path) node = (node as? JSONObject)?.opt(key)
        return node
    }

    fun getString(default: String, vararg path: String): String = find(path) as? String ?: default

    fun getInt(default: Int, vararg path: String): Int = (find(path) as? Number)?.toInt() ?: default
}
