/*
 * Binds Suggestion items to row_suggestions rows, each showing a title and a detail line. A new
 * row is inflated and its two text views cached in a ViewHolder on the tag, while a recycled row
 * reuses that holder.
 */
package com.talroro.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.talroro.weather.R
import com.talroro.weather.model.Suggestion

class SuggestionsListAdapter(context: Context, values: Array<Suggestion>) : ArrayAdapter<Suggestion>(context, R.layout.row_suggestions, values) {

    private class ViewHolder(val title: TextView,
                             val detail: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var holder: ViewHolder
        val result: View
        if (convertView == null) {
            result = inflater.inflate(R.layout.row_suggestions, parent, false)
            holder = ViewHolder(result.findViewById(R.id.title),
                    result.findViewById(R.id.detail))
            result.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            result = convertView
        }
        /**
         * The assertion throws if this array slot is null, and both texts are reassigned on every
         * bind so a recycled row shows no leftover values.
         */
        val suggestion = getItem(position)!!
        holder.title.text = suggestion.title
        holder.detail.text = suggestion.details

        return result
    }
}
