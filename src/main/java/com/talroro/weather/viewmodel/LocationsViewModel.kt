package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location

class LocationsViewModel : ViewModel() {

    fun reqLocations(keyword: String): LiveData<LiveResult<List<Location>>> =
        reqLiveData({ RetrofitBuilder.reqUtil.reqLocations(keyword) }) { it.result }
}
