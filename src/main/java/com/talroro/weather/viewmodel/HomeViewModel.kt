package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.model.Weather

class HomeViewModel : ViewModel() {

    fun reqWeatherHome(location: Location): LiveData<LiveResult<List<Weather>>> =
        reqLiveData({ RetrofitBuilder.reqUtil.reqWeatherHome(location.name) }) { it.result }
}
