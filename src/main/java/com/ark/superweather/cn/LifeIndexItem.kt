package com.ark.superweather.cn

import java.io.Serializable

/**
 * One life index of a forecast, handed to the life index screen.
 */
data class LifeIndexItem(val type: LifeIndexType, val title: String, val body: String) : Serializable
