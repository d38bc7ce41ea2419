/*
 * Renders Location entries as row_location rows showing each short name, with a section header
 * above rows whose sectionTitle is not blank. Views are cached in a ViewHolder on the row tag and
 * reused when a row is recycled.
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

class LocationsListAdapter(context: Context, values: Array<Location>) : ArrayAdapter<Location>(context, R.layout.row_location, values) {

    private class ViewHolder(val name: TextView,
                             val sectionTitle: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var holder: ViewHolder
        val result: View

        if (convertView == null) {
            result = inflater.inflate(R.layout.row_location, parent, false)
            holder = ViewHolder(result.findViewById(R.id.name),
                    result.findViewById(R.id.section_title))
            // Setting even a null listener marks the header clickable, so taps on it are taken by
            // the header instead of counting as a tap on the row.
            holder.sectionTitle.setOnClickListener(null)
            result.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            result = convertView
        }
        val location = getItem(position)!!
        holder.name.text = location.shortName

        // Show the section header only for rows that start a section
        val sectionTitle = location.sectionTitle
        if (!sectionTitle.isBlank()) {
            holder.sectionTitle.text = sectionTitle
            holder.sectionTitle.visibility = View.VISIBLE
        } else {
            // Hiding must be explicit because a recycled row may still show an earlier item's
            // header; GONE also frees its space, and a whitespace-only title counts as blank.
            holder.sectionTitle.visibility = View.GONE
        }

        return result
    }
}
