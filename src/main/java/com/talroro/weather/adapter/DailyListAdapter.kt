/*
 * Binds an array of Weather items to rows of the row_daily layout, one row per item. getView
 * either inflates a new row and caches its five child views in a ViewHolder stored as the row's
 * tag, or reuses a recycled row and reads that holder back. Either way it then fills the views
 * from the item at the given position.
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
import com.talroro.weather.model.Weather
import com.talroro.weather.util.MisUtil

class DailyListAdapter(context: Context, values: Array<Weather>) : ArrayAdapter<Weather>(context, R.layout.row_daily, values) {

    /**
     * Caches the child views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder(val date: TextView,
                             val icon: ImageView,
                             val desc: TextView,
                             val high: TextView,
                             val low: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var holder: ViewHolder
        val result: View
        if (convertView == null) {
            result = inflater.inflate(R.layout.row_daily, parent, false)
            holder = ViewHolder(result.findViewById(R.id.date),
                    result.findViewById(R.id.icon),
                    result.findViewById(R.id.desc),
                    result.findViewById(R.id.high),
                    result.findViewById(R.id.low))
            result.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            result = convertView
        }
        val weather = getItem(position)!!
        holder.date.text = weather.date
        holder.desc.text = weather.desc
        holder.high.text = weather.high
        holder.low.text = weather.low

        /**
         * The icon is picked by resource name built from the item's code, so a code of 32 asks
         * MisUtil for weather_32.
         */
        val iconName = "weather_" + weather.code
        holder.icon.setImageDrawable(MisUtil.getDrawable(context, iconName))

        return result
    }

}
