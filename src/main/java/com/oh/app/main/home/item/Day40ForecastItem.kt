/*
 * A list row that shows a fixed icon and a description text, and when tapped opens Day40Activity
 * for the stored region and logs an event. region and description are plain mutable fields read at
 * bind or tap time, so a caller (HomePageItem here) must set them before the adapter binds the
 * row.
 */
package com.oh.app.main.home.item

import android.content.Context
import android.content.Intent
import android.view.View
import base.common.analytics.events.EventLogger
import base.ui.navigation.intents.prepareForLaunch
import com.oh.app.R
import com.oh.app.databinding.MainItemDay40ForecastBinding
import com.oh.app.luckymodules.day40.Day40Activity
import com.oh.app.repositories.region.Region
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class Day40ForecastItem(val context: Context) : AbstractFlexibleItem<Day40ForecastItem.ViewHolder>() {

    /**
     * While this is null, taps are ignored: openDetails does nothing, so no screen opens and no
     * event is logged.
     */
    var region: Region? = null
    /**
     * Copied to bodyLabel on each bind, so a later change shows only after the row is bound again.
     */
    var description: String = ""

    override fun getLayoutRes(): Int {
        return R.layout.main_item_day40_forecast
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(MainItemDay40ForecastBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        holder.binding.iconImageView.setImageResource(R.drawable.main_item_day40_icon)
        holder.binding.bodyLabel.text = description
        holder.binding.root.setOnClickListener { openDetails() }
    }

    private fun openDetails() {
        region?.let { region ->
            context.apply {
                val intent = Intent(this, Day40Activity::class.java)
                // The region goes into the intent as an extra for Day40Activity to read.
                intent.putExtra("", region)
                intent.prepareForLaunch(this)
                startActivity(intent)
                EventLogger.logEvent("", "", "")
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return Day40ForecastItem::class.java.hashCode()
    }


    class ViewHolder(val binding: MainItemDay40ForecastBinding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)
}
