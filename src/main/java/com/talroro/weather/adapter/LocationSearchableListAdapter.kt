/*
 * Shows each Location as a row_location row holding only its name, reusing recycled rows through a
 * ViewHolder kept in the view tag.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.talroro.weather.R
import com.talroro.weather.model.Location

class LocationSearchableListAdapter(context: Context, values: Array<Location>) : ArrayAdapter<Location>(context, R.layout.row_location, values) {

    private class ViewHolder(val name: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var holder: ViewHolder
        val result: View

        if (convertView == null) {
            result = inflater.inflate(R.layout.row_location, parent, false)
            // Only the name view is looked up, even though the layout is shared with
            // LocationsListAdapter, which also uses its section title.
            holder = ViewHolder(result.findViewById(R.id.name))
            result.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            result = convertView
        }
        val location = getItem(position)!!
        /**
         * Uses the full name, whereas LocationsListAdapter shows shortName in the same layout.
         */
        holder.name.text = location.name
        return result
    }
}
