package com.talroro.weather

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talroro.weather.adapter.LocationSearchableListAdapter
import com.talroro.weather.adapter.LocationsListAdapter
import com.talroro.weather.api.LiveResult
import com.talroro.weather.event.LocationAddEvent
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.model.Location
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.viewmodel.LocationsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The added cities and the hot cities in sections; a keyword searches the cities to add.
 */
class LocationsActivity : AppCompatActivity() {

    private lateinit var viewModel: LocationsViewModel
    private lateinit var listView: ListView
    private lateinit var searchText: EditText
    private var locations: List<Location> = emptyList()
    private var searchResults: List<Location>? = null

    private val searchObserver = Observer<LiveResult<List<Location>>> { result ->
        // An answer for a keyword that has since been cleared is dropped.
        if (searchText.text.isBlank()) return@Observer
        if (result is LiveResult.Success) {
            searchResults = result.data
            listView.adapter = LocationSearchableListAdapter(this, result.data.toTypedArray())
        } else {
            MisUtil.showToast(this, (result as LiveResult.Error).message)
            showList()
        }
    }

    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val keyword = s.toString().trim()
            if (keyword.isEmpty()) {
                showList()
            } else {
                viewModel.reqLocations(keyword).observe(this@LocationsActivity, searchObserver)
            }
        }
    }

    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val results = searchResults
        if (results != null) {
            val location = results[position]
            DataUtil.addLocation(location)
            EventBus.getDefault().post(LocationAddEvent(location))
        } else {
            EventBus.getDefault().post(LocationSwitchEvent(locations[position]))
            finish()
        }
    }

    private val itemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
        val location = locations[position]
        // Only an added city can be deleted, not a hot one or a search result.
        if (searchResults != null || location.isHot) return@OnItemLongClickListener false
        AlertDialog.Builder(this)
                .setMessage("删除${location.shortName}？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("删除") { _, _ ->
                    DataUtil.deleteLocation(location)
                    showList()
                }
                .show()
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)
        viewModel = ViewModelProvider(this).get(LocationsViewModel::class.java)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listView = findViewById(R.id.list_view)
        listView.onItemClickListener = itemClickListener
        listView.onItemLongClickListener = itemLongClickListener
        searchText = findViewById(R.id.search_text)
        searchText.addTextChangedListener(searchWatcher)
        showList()

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationAdd(event: LocationAddEvent) {
        searchText.text.clear()
        showList()
    }

    private fun showList() {
        searchResults = null
        val added = DataUtil.fetchAddedLocations()
        added.firstOrNull()?.sectionTitle = Location.SECTION_TITLE_ADDED
        locations = added + Location.hotLocations()
        listView.adapter = LocationsListAdapter(this, locations.toTypedArray())
    }
}
