/*
 * Shows today's driving restriction tip taken from a list of CarLimitData. setData picks the entry
 * dated today, hides the whole view when none exists, and otherwise switches the background and
 * text between a no-limit state and a has-limit state that lists the plate numbers. Tapping the
 * tip opens the detail activity with the full list.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ark.superweather.cn.CarLimitData
import com.oh.app.R
import com.oh.app.databinding.LayoutCarLimitTipBinding
import com.oh.app.modules.carLimit.CarLimitDetailActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class CarLimitTipView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * The binding is inflated without attaching, so init adds its root as the single child.
     */
    private val binding: LayoutCarLimitTipBinding =
        LayoutCarLimitTipBinding.inflate(LayoutInflater.from(getContext()), this, false)

    init {
        addView(binding.root)
    }

    fun setData(carLimitDataList: ArrayList<CarLimitData>) {
        val SIZE = carLimitDataList.size

        var todayData: CarLimitData? = null
        // Dates are compared as yyyyMMdd strings against the current time. If several entries fall
        // on today, the last one in the list wins.
        for (data in carLimitDataList) {
            val date = data.date
            val calendar = Calendar.getInstance()
            val nowTime = calendar.time

            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val date_str: String = dateFormat.format(date)
            val nowTime_str: String = dateFormat.format(nowTime)
            if (date_str == nowTime_str) {
                todayData = data
            }
        }

        // An empty list or a list with no entry for today hides the view entirely.
        if (todayData == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // An empty plate list counts as "no restriction today".
        if (todayData.plates.isEmpty()) {
            binding.root.setBackgroundResource(R.drawable.bg_car_limit_tip_no_limit)
            binding.tvNoLimit.visibility = View.VISIBLE
            binding.tvHasLimit.visibility = View.GONE
            binding.tvLimitPlates.visibility = View.GONE
        } else {
            binding.root.setBackgroundResource(R.drawable.bg_car_limit_tip_has_limit)
            binding.tvNoLimit.visibility = View.GONE
            binding.tvHasLimit.visibility = View.VISIBLE
            binding.tvLimitPlates.visibility = View.VISIBLE
            // Plates are joined with slashes, so plates 1 and 6 display as "尾号 1/6".
            binding.tvLimitPlates.text = "尾号 ${todayData.plates.joinToString("/")}"
        }

        // Each call replaces the previous click listener. The extra carries the whole list, not
        // just today's entry.
        binding.root.setOnClickListener {
            context.startActivity(
                Intent(context, CarLimitDetailActivity::class.java).apply {
                    this.putExtra("WEATHER_DATA", carLimitDataList)
                }
            )
        }
    }
}
