package com.talroro.weather

object BuildConfig {
    /**
     * True shows ads without waiting for the three days after the first launch.
     */
    const val DEBUG_MODE = false
}
