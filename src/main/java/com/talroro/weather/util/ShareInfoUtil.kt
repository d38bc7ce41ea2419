/*
 * Keeps process-wide promotion state: reqPromotion fetches the promotion configuration in the
 * background, stores its android part in promotionInfo, then initialises GDTADManager with that
 * config's gdtAppId. homePrClosed is an in-memory flag that starts false in each process.
 */
package com.talroro.weather.util

import android.content.Context
import com.talroro.weather.api.RetrofitBuilder
import com.talroro.weather.model.PromotionInfo
import com.talroro.weather.model.PromotionInfoResponse
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

object ShareInfoUtil {

    //投放配置
    var promotionInfo: PromotionInfo? = null
        /**
         * Only reqPromotion assigns it, from a background thread, so readers see null until a
         * request succeeds.
         */
        private set

    //主内容页弹窗广告是否已关闭
    private var homePrClosed: Boolean = false

    fun getHomePrClosed(): Boolean {
        return homePrClosed
    }

    fun setHomePrClosed(homePrClosed: Boolean) {
        this.homePrClosed = homePrClosed
    }

    fun reqPromotion(context: Context): Job {
        // GlobalScope ties the request to no lifecycle; the returned Job is the only handle for
        // cancelling or awaiting it.
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                val reqUtil = RetrofitBuilder.reqUtil
                val response: Response<PromotionInfoResponse> = reqUtil.reqPromotion()
                val promotionInfoResponse: PromotionInfoResponse? = response.body()
                if (promotionInfoResponse != null && promotionInfoResponse.isSuccessful) {
                    val result = promotionInfoResponse.result
                    // If result or its android part is null, !! throws, the catch below handles it
                    // and promotionInfo keeps its earlier value.
                    promotionInfo = result?.android!!
                    //投放广告
                    if (promotionInfo != null) {
                        GDTADManager.getInstance()
                            .initWith(context, promotionInfo!!.gdtAppId)
                        //渠道来源
                        GlobalSetting.setChannel(10)
                    }
                }
            } catch (e: Exception) {
                println("sxlh exception: $e")
            }
        }
    }


}
