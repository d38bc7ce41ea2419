/*
 * Shows a multi-day forecast two ways: as a horizontal strip of curve cells and as a vertical
 * list. setData copies the forecast into shared fields of the outer layout. From it, it builds
 * parallel high/low temperature lists and their min/max ranges, then notifies both inner adapters.
 * When they bind, the adapters read those outer fields. Trend cells scale their curves against the
 * ranges and get their neighbours' values so curve segments meet across cells. The list shows at
 * most six rows unless expanded is true. Clicks on the trend, list and see-more views go to
 * ForecastActionListener objects built with a code and this layout.
 */
package com.oh.app.main.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ark.superweather.cn.Days15ForecastLayoutBinding
import com.ark.superweather.cn.Days15ListItemBinding
import com.ark.superweather.cn.Days15TrendItemBinding
import com.ark.superweather.cn.DailyForecast
import com.ark.superweather.cn.ForecastActionListener
import com.ark.superweather.cn.ListItemClickListener
import com.ark.superweather.cn.ListUtils
import com.ark.superweather.cn.TrendItemClickListener
import com.ark.superweather.cn.WeatherDescriptionMapper
import com.oh.app.R
import com.oh.app.view.CustomTypefaceTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Looks up a required child view and fails the same way a generated view binding does when it is missing.
private fun <T : View> View.requireChild(id: Int): T =
    findViewById<T>(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

class Days15ForecastLayout : LinearLayout{
    // Defaults are 0. Only setData assigns these, and only for a non-empty forecast. Every
    // trend-cell bind copies them into the curve views' maxValue and minValue.
    var maxHighTemp = 0
    var minHighTemp = 0
    var maxLowTemp = 0
    var minLowTemp = 0
    // Only ListAdapter.getItemCount reads this flag, so a change takes effect once the list
    // adapter recounts.
    var expanded = false
    // The index is Calendar.DAY_OF_WEEK minus 1. Calendar.SUNDAY is 1, so index 0 is Sunday and
    // index 6 is Saturday.
    val weekDayNames = arrayOf(
        "周日", "周一", "周二", "周三", "周四", "周五", "周六")
    // These two lists run parallel to forecastDays: index i holds day i's max or min temperature
    // after toInt().
    val highDataList = ArrayList<Int>()
    val lowDataList = ArrayList<Int>()
    val forecastDays = ArrayList<DailyForecast>()

    // Both are inner classes, so they read this layout's lists, ranges and expanded flag directly
    // rather than holding their own copies.
    var trendAdapter = TrendAdapter()
    var listAdapter = ListAdapter()

    private lateinit var binding : Days15ForecastLayoutBinding

    // This is the only constructor, so the view can be created only with an AttributeSet, as XML
    // inflation does.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        val layoutManagerHor = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val layoutManagerVer = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Passing this as parent with attachToRoot false lets the inflated root take its layout
        // params from this layout. addView then attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.days15_forecast_layout, this, false)
        addView(view)
        // The binding is assembled by hand. A missing id throws right here, naming the resource,
        // before any adapter is attached.
        binding = Days15ForecastLayoutBinding(
            view as LinearLayout,
            view.requireChild<LinearLayout>(R.id.ll_see_more),
            view.requireChild<RecyclerView>(R.id.rv_data_list),
            view.requireChild<RecyclerView>(R.id.rv_data_trend),
            view.requireChild<LinearLayout>(R.id.toggle),
            view.requireChild<TextView>(R.id.tv_list),
            view.requireChild<TextView>(R.id.tv_see_more),
            view.requireChild<TextView>(R.id.tv_trend)
        )

        with(binding) {
            rvDataTrend.layoutManager = layoutManagerHor
            rvDataTrend.adapter = trendAdapter
            rvDataTrend.setHasFixedSize(true)
            // Keeps up to 15 scrolled-off trend cells that can come back without a new bind.
            rvDataTrend.setItemViewCacheSize(15)

            rvDataList.layoutManager = layoutManagerVer
            rvDataList.adapter = listAdapter
            rvDataList.setHasFixedSize(true)

            // Each click target gets its own code (0, 1 or 2) and a reference to this layout.
            tvTrend.setOnClickListener (ForecastActionListener(0, this@Days15ForecastLayout))
            tvList.setOnClickListener(ForecastActionListener(1, this@Days15ForecastLayout))
            llSeeMore.setOnClickListener (ForecastActionListener(2, this@Days15ForecastLayout))
        }
    }

    // Replaces all content with a copy of the given list, so later changes to the caller's list do
    // not show here.
    fun setData(days15Forecast: ArrayList<DailyForecast>) {
        forecastDays.clear()
        forecastDays.addAll(days15Forecast)

        highDataList.clear()
        lowDataList.clear()
        val iterator = forecastDays.iterator()
        while (iterator.hasNext()) {
            val dailyForecast = iterator.next()
            // Both lists are rebuilt in forecast order, which keeps positions aligned with
            // forecastDays for both adapters.
            highDataList.add(dailyForecast.maxTemp.toInt())
            lowDataList.add(dailyForecast.minTemp.toInt())
        }
        // Both tabs show these lists, so both adapters are told, an empty forecast too.
        trendAdapter.notifyDataSetChanged()
        listAdapter.notifyDataSetChanged()

        //温度列表
        val temperatures = ArrayList<Int>()
        temperatures.addAll(highDataList)
        // The first and last elements are read as min and max, which relies on ListUtils.sort
        // ordering ascending. Example: highs [30, 25, 28] sort to [25, 28, 30], giving minHighTemp
        // 25 and maxHighTemp 30.
        ListUtils.sort(temperatures)
        // An empty forecast returns here. The previous min/max values then stay as they were.
        if (temperatures.isEmpty()) return
        minHighTemp = temperatures[0]
        maxHighTemp = temperatures[temperatures.size - 1]

        // lowDataList has the same size as highDataList, so it is non-empty once the check above
        // passes.
        temperatures.clear()
        temperatures.addAll(lowDataList)
        ListUtils.sort(temperatures)
        minLowTemp = temperatures[0]
        maxLowTemp = temperatures[temperatures.size - 1]
    }

    inner class TrendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class TrendViewHolder(val binding: Days15TrendItemBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Compares calendar days by formatting both dates as yyyyMMdd in the default time zone. A
         * new formatter is made on each call.
         */
        private fun isSameDay(date: Date, other: Date): Boolean {
            val fmt = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return fmt.format(date) == fmt.format(other)
        }

        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating with a null parent means the item root's layout_* attributes from XML are
            // not applied.
            val view = LayoutInflater.from(context).inflate(R.layout.days15_trend_item, null, false)
            val binding = Days15TrendItemBinding(
                view as LinearLayout,
                view.requireChild<CurveLineView>(R.id.high_view),
                view.requireChild<ImageView>(R.id.iv_weather_day),
                view.requireChild<ImageView>(R.id.iv_weather_night),
                view.requireChild<CurveLineView>(R.id.low_view),
                view.requireChild<TextView>(R.id.tv_date),
                view.requireChild<TextView>(R.id.tv_day),
                view.requireChild<MarqueeTextView>(R.id.tv_weather_day),
                view.requireChild<MarqueeTextView>(R.id.tv_weather_night),
                view.requireChild<TextView>(R.id.tv_wind_direction),
                view.requireChild<TextView>(R.id.tv_wind_level)
            )
            return TrendViewHolder(binding)
        }

        override fun getItemCount(): Int {
            // Counts every day, unlike the list, which is capped at six.
            return highDataList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as TrendViewHolder
            val binding = holder.binding
            val highV = binding.highView
            val lowV = binding.lowView
            //最高最小值
            highV.maxValue = maxHighTemp
            highV.minValue = minHighTemp
            highV.invalidate()
            lowV.maxValue = maxLowTemp
            lowV.minValue = minLowTemp
            lowV.invalidate()

            // Example: with highs [30, 25, 28], position 1 gets lastValue 30, currentValue 25 and
            // nextValue 28.
            highV.currentValue = highDataList[position]
            lowV.currentValue = lowDataList[position]

            // Position 0 reads index 1, so this branch expects at least two days. A side that is
            // not set keeps a recycled cell's old value; the flags below turn drawing on that side
            // off.
            if (position == 0) {
                highV.nextValue = highDataList[position + 1]
                lowV.nextValue = lowDataList[position + 1]
            } else if (position == itemCount - 1) {
                highV.lastValue = highDataList[position - 1]
                lowV.lastValue = lowDataList[position - 1]
            } else {
                highV.lastValue = highDataList[position - 1]
                lowV.lastValue = lowDataList[position - 1]
                highV.nextValue = highDataList[position + 1]
                lowV.nextValue = lowDataList[position + 1]
            }

            // The first cell draws no left segment and the last draws no right segment. Only the
            // first cell draws a solid circle.
            highV.setDrawLeftLine(position != 0)
            lowV.setDrawLeftLine(position != 0)

            highV.setDrawRightLine(position != itemCount - 1)
            lowV.setDrawRightLine(position != itemCount - 1)

            highV.setSolidCircle(position == 0)
            lowV.setSolidCircle(position == 0)

            highV.setColor(ContextCompat.getColor(context, R.color.days15_forecast_curve_line_high))
            lowV.setColor(ContextCompat.getColor(context, R.color.days15_forecast_curve_line_low))

            highV.setTextPosition(0)
            lowV.setTextPosition(1)

            // Today is checked before yesterday. Any other date falls back to its weekday name; a
            // Wednesday, for example, gives DAY_OF_WEEK 4 and so index 3.
            val today = isSameDay(forecastDays[position].date, Date())
            // Yesterday is the current time moved back one calendar date, then compared by day.
            val yesterday = isSameDay(forecastDays[position].date, Calendar.getInstance().also {
                it.add(Calendar.DATE, -1)
            }.time)
            val content = if (today) {
                resources.getString(R.string.today)
            } else if (yesterday) {
                resources.getString(R.string.yesterday)
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = forecastDays[position].date
                val t = calendar.get(Calendar.DAY_OF_WEEK) - 1
                weekDayNames[t]
            }
            binding.tvDay.text = content
            // The date is formatted as month/day, so 3 July shows as 07/03.
            val fmt = SimpleDateFormat("MM/dd", Locale.getDefault())
            val s = fmt.format(forecastDays[position].date)
            binding.tvDate.text = s

            val wDay = WeatherDescriptionMapper.getInfo(forecastDays[position].dayWeatherCode)
            val wNigh = WeatherDescriptionMapper.getInfo(forecastDays[position].nightWeatherCode)
            binding.tvWeatherDay.text = wDay.text
            binding.ivWeatherDay.setImageResource(wDay.iconRes)
            binding.tvWeatherNight.text = wNigh.text
            binding.ivWeatherNight.setImageResource(wNigh.iconRes)
            binding.tvWindDirection.text = forecastDays[position].windDirection
            // The wind level is followed by the character 级.
            binding.tvWindLevel.text = StringBuilder().append(forecastDays[position].windLevel).append('级').toString()

            // Only the first cell gets the gradient background. The others clear it with 0,
            // because a recycled holder may have shown position 0 before.
            if (position == 0) {
                binding.root.setBackgroundResource(R.drawable.forecast_item_gradient_bg)
            } else {
                binding.root.setBackgroundResource(0)
            }

            // A new listener carrying this adapter and the current position is set on each bind.
            binding.root.setOnClickListener(TrendItemClickListener(this, position))
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class ListViewHolder(val binding: Days15ListItemBinding) : RecyclerView.ViewHolder(binding.root)

        private fun isSameDay(date: Date, other: Date): Boolean {
            val fmt = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return fmt.format(date) == fmt.format(other)
        }

        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Unlike the trend items, rows are inflated against the parent, so their XML layout
            // params apply.
            val view = LayoutInflater.from(context).inflate(R.layout.days15_list_item, parent, false)
            val binding = Days15ListItemBinding(
                view as LinearLayout,
                view.requireChild<ImageView>(R.id.iv_weather),
                view.requireChild<TextView>(R.id.tv_date),
                view.requireChild<TextView>(R.id.tv_day),
                view.requireChild<CustomTypefaceTextView>(R.id.tv_temperature),
                view.requireChild<TextView>(R.id.tv_weather),
                view.requireChild<TextView>(R.id.tv_wind_direction),
                view.requireChild<TextView>(R.id.tv_wind_level)
            )
            return ListViewHolder(binding)
        }

        /**
         * Example: with 15 days the list shows 6 rows, or 15 when expanded. With 4 days it shows 4
         * either way.
         */
        override fun getItemCount(): Int {
            return when {
                highDataList.size > 6 -> if (expanded) highDataList.size else 6
                else -> highDataList.size
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ListViewHolder
            // The row count never exceeds highDataList.size, which equals forecastDays.size, so
            // this index is in range.
            val today = isSameDay(forecastDays[position].date, Date())
            val yesterday = isSameDay(forecastDays[position].date, Calendar.getInstance().also {
                it.add(Calendar.DATE, -1)
            }.time)
            val dayContent = if (today) {
                resources.getString(R.string.today)
            } else if (yesterday) {
                resources.getString(R.string.yesterday)
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = forecastDays[position].date
                val t = calendar.get(Calendar.DAY_OF_WEEK) - 1
                weekDayNames[t]
            }

            holder.binding.tvDay.text = dayContent
            val fmt = SimpleDateFormat("MM/dd", Locale.getDefault())
            val s = fmt.format(forecastDays[position].date)
            holder.binding.tvDate.text = s
            val wDay = WeatherDescriptionMapper.getInfo(forecastDays[position].dayWeatherCode)
            val wNigh = WeatherDescriptionMapper.getInfo(forecastDays[position].nightWeatherCode)
            // When the day and night descriptions match, the text is shown once. Otherwise it is
            // day text, 转, then night text, e.g. A and B give A转B.
            if (wDay.text == wNigh.text) {
                holder.binding.tvWeather.text = wDay.text
            } else {
                holder.binding.tvWeather.text = StringBuilder().append(wDay.text).append("转").append(wNigh.text).toString()
            }
            // Shows min~max°, with each value written as its own toString gives it. For example,
            // 18 and 26 give 18~26°.
            holder.binding.tvTemperature.text =
                StringBuilder().append(forecastDays[position].minTemp)
                    .append("~").append(forecastDays[position].maxTemp).append("°").toString()
            // The row icon comes from the day weather code only. The night code affects only the
            // text.
            holder.binding.ivWeather.setImageResource(wDay.iconRes)
            holder.binding.tvWindDirection.text = forecastDays[position].windDirection
            holder.binding.tvWindLevel.text =
                StringBuilder().append(forecastDays[position].windLevel).append('级').toString()

            holder.binding.root.setOnClickListener(ListItemClickListener(this, position))
        }
    }

}
