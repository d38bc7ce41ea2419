package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.model.WeatherHourly

class HourlyViewModel : ViewModel() {

    fun reqWeatherHourly(location: Location): LiveData<LiveResult<List<WeatherHourly>>> =
        reqLiveData({ RetrofitBuilder.reqUtil.reqWeatherHourly(location.name) }) { it.result }
}
