/* Stand-in for the express ad view of an ad SDK (an ad service that can't be had here): a plain labelled placeholder. */
package com.oh.ad.core.expressad

import android.content.Context
import android.graphics.Color
import android.widget.TextView

class OhExpressAdView(context: Context, placement: String) : TextView(context) {
    init {
        text = "广告 $placement"
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 243, 224))
    }

    fun destroy() {
        text = ""
    }
}
