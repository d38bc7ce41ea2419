package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talroro.weather.api.LiveResult
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.Location
import com.talroro.weather.model.Suggestion

class SuggestionsViewModel : ViewModel() {

    fun reqWeatherSuggestions(location: Location): LiveData<LiveResult<List<Suggestion>>> =
        reqLiveData({ RetrofitBuilder.reqUtil.reqWeatherSuggestions(location.name) }) { it.result }
}
