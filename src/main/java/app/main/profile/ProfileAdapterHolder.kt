/*
 * Keeps the profile screen's list items and pushes them into the adapter, which must be assigned
 * before refresh is called.
 */
package app.main.profile

import android.app.Activity
import com.oh.app.databinding.MainFragmentProfileBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import i.a.b.f.a_2

class ProfileAdapterHolder(
    val activity: Activity,
    val binding: MainFragmentProfileBinding
) {
    lateinit var adapter: FlexibleAdapter<a_2<*>>
    val items = ArrayList<a_2<*>>()

    fun refresh() {
        adapter.updateDataSet(items, false)
    }
}
