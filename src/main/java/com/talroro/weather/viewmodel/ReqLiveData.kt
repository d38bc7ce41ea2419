package com.talroro.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.talroro.weather.api.LiveResult
import com.talroro.weather.model.BaseResponse
import com.talroro.weather.util.ObjectUtil
import kotlinx.coroutines.Dispatchers
import retrofit2.Response

/**
 * Makes the request on the IO dispatcher. A failed request gives NETWORK_ERROR_MSG, and an answer
 * whose body is not successful gives DATA_ERROR_MSG.
 */
fun <R : BaseResponse, T> reqLiveData(req: suspend () -> Response<R>, data: (R) -> T): LiveData<LiveResult<T>> =
    liveData(Dispatchers.IO) {
        val response = try {
            req()
        } catch (e: Exception) {
            null
        }
        val body = response?.body()
        emit(when {
            response == null || !response.isSuccessful -> LiveResult.Error(ObjectUtil.NETWORK_ERROR_MSG)
            body == null || !body.isSuccessful -> LiveResult.Error(ObjectUtil.DATA_ERROR_MSG)
            else -> LiveResult.Success(data(body))
        })
    }
