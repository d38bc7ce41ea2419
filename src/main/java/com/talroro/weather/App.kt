package com.talroro.weather

import android.app.Application
import android.content.Context
import com.talroro.weather.util.ShareInfoUtil

class App : Application() {

    companion object {
        /**
         * The application context, set in onCreate before any screen reads it.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // The promotion info sets up the ad SDK for every screen that shows ads.
        ShareInfoUtil.reqPromotion(this)
    }
}
