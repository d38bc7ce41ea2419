/*
 * Binds an array of WeatherHourly items to row_hourly rows, showing the time, text, temperature
 * and an icon for each entry. New rows are inflated and their views cached in a ViewHolder set as
 * the tag, while recycled rows reuse that holder, so each bind only assigns the texts and the
 * icon.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.talroro.weather.R
import com.talroro.weather.model.WeatherHourly
import com.talroro.weather.util.MisUtil

class HourlyListAdapter(context: Context, values: Array<WeatherHourly>) : ArrayAdapter<WeatherHourly>(context, R.layout.row_hourly, values) {

    private class ViewHolder(val time: TextView,
                             val icon: ImageView,
                             val text: TextView,
                             val temperature: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var holder: ViewHolder
        val result: View
        if (convertView == null) {
            result = inflater.inflate(R.layout.row_hourly, parent, false)
            holder = ViewHolder(result.findViewById(R.id.time),
                    result.findViewById(R.id.icon),
                    result.findViewById(R.id.text),
                    result.findViewById(R.id.temperature))
            result.tag = holder
        } else {
            // A recycled row carries the holder set when it was inflated here, and a view without
            // that tag would fail this cast.
            holder = convertView.tag as ViewHolder
            result = convertView
        }
        /**
         * The non-null assertion throws if the array holds a null at this position.
         */
        val weather = getItem(position)!!
        holder.time.text = weather.time
        holder.text.text = weather.text
        holder.temperature.text = weather.temperature

        val iconName = "weather_" + weather.code
        holder.icon.setImageDrawable(MisUtil.getDrawable(context, iconName))

        return result
    }
}
