package com.ark.superweather.cn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.oh.app.R

/**
 * The views of the layout activity_life_index.
 */
class ActivityLifeIndexBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val expressAdContainer: ViewGroup = root.findViewById(R.id.express_ad_container)
    val regionLabel: TextView = root.findViewById(R.id.region_label)
    val updateTimeLabel: TextView = root.findViewById(R.id.update_time_label)
    val headerTitleLabel: TextView = root.findViewById(R.id.header_title_label)
    val lifeIndexIcon: ImageView = root.findViewById(R.id.life_index_icon)
    val lifeIndexSubtitle: TextView = root.findViewById(R.id.life_index_subtitle)
    val lifeIndexTitle: TextView = root.findViewById(R.id.life_index_title)
    val lifeIndexBody: TextView = root.findViewById(R.id.life_index_body)
    val lifeIndexSuggest: TextView = root.findViewById(R.id.life_index_suggest)

    companion object {
        fun inflate(inflater: LayoutInflater) =
                ActivityLifeIndexBinding(inflater.inflate(R.layout.activity_life_index, null, false))
    }
}
