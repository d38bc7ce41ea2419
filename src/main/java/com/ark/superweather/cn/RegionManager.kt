package com.ark.superweather.cn

import com.oh.app.repositories.region.Region

/**
 * Holds the region the weather screens show, for whoever sets it.
 */
class RegionManager {

    var region: Region? = null

    fun currentRegion(): Region? = region

    companion object {
        val manager = RegionManager()
    }
}
