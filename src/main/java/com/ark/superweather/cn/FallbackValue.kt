package com.ark.superweather.cn

/**
 * The text shown where a value can't be had.
 */
object FallbackValue {
    const val value = "--"
}
