/*
 * A clickable row for a FlexibleAdapter list: it inflates main_item_day15_forecast_sub4, and each
 * bind routes taps on the row's root view through handleClick to the onClick callback given at
 * construction.
 */
package com.oh.app.main.home.item

import android.view.View
import com.oh.app.R
import com.oh.app.databinding.MainItemDay15ForecastSub4Binding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class Day15ForecastSubItem4(val onClick: () -> Unit) : AbstractFlexibleItem<Day15ForecastSubItem4.ViewHolder>() {

    override fun getLayoutRes(): Int {
        return R.layout.main_item_day15_forecast_sub4
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(MainItemDay15ForecastSub4Binding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        // Set on every bind, and setOnClickListener replaces any earlier listener, so a recycled
        // view never carries more than one.
        holder.binding.root.setOnClickListener { handleClick() }
    }

    private fun handleClick() {
        onClick()
    }

    /**
     * Only the same instance is equal, and hashCode returns one value for every instance, which
     * stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return Day15ForecastSubItem4::class.java.hashCode()
    }


    class ViewHolder(val binding: MainItemDay15ForecastSub4Binding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)

}
