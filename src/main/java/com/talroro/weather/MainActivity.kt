/*
 * Hosts the app's two screens, a home fragment and an about fragment, which share one container
 * and are swapped by hiding and showing as the bottom navigation changes. It also drives the
 * start-up flow that decides which location the home fragment refreshes with. On resume a terms
 * dialog appears until acceptance is stored; acceptance, or acceptance already stored, requests
 * the permissions that reqLocationInfo found missing. With every permission held, reqLocationInfo
 * prefers the last stored location, then an emulator default, then a live fix from LocationHelper
 * that returns through onLocationSuccess. The toolbar menu opens LocationsActivity or a popup that
 * posts a LocationSwitchEvent on EventBus.
 */
package com.talroro.weather

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talroro.weather.event.LocationSwitchEvent
import com.talroro.weather.location.LocationCallback
import com.talroro.weather.location.LocationHelper
import com.talroro.weather.model.Location
import com.talroro.weather.ui.AboutFragment
import com.talroro.weather.ui.HomeFragment
import com.talroro.weather.util.DataUtil
import com.talroro.weather.util.MisUtil
import com.talroro.weather.util.ObjectUtil
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the LocationCallback handed to LocationHelper, so a location fix arrives in
 * onLocationSuccess, and receives the system permission dialog's answer in
 * onRequestPermissionsResult.
 */
class MainActivity : AppCompatActivity(), LocationCallback,
    ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        private val TAG = MainActivity::class.java.name
        /**
         * Passed to requestPermissions; onRequestPermissionsResult ignores results that carry any
         * other code.
         */
        private const val PERMISSION_REQUEST_CODE = 11
    }

    /**
     * The fragment currently in front; switchFragment compares against it to skip re-selecting the
     * same tab and hides it when another tab is shown.
     */
    private var frontFragment: Fragment? = null
    // On recreation the fragment manager has restored the fragments, and those are the ones used.
    private val homeFragment: HomeFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() ?: HomeFragment() }
    private val aboutFragment: AboutFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<AboutFragment>().firstOrNull() ?: AboutFragment() }
    /**
     * Created on the first doReqLocationInfo call, with this activity passed as both constructor
     * arguments.
     */
    private val locationHelper: LocationHelper by lazy { LocationHelper(this, this) }
    private lateinit var toolbar: Toolbar
    /**
     * Reloaded each time the switch popup opens; popup item ids are indices into this list, and
     * the click handler reads it back by that index.
     */
    private lateinit var addedLocations: List<Location>

    /**
     * Checked one by one by findDeniedPermissions; only the ones it reports are requested.
     */
    private val permissionsNeeded = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )
    /**
     * Assigned by reqLocationInfo, which onCreate calls, so it is set before onResume or the terms
     * dialog's agree button reach requestPermissions.
     */
    private lateinit var deniedPermissions: List<String>
    /**
     * Set when the user leaves for the settings screen from the missing-permission dialog; the
     * next onResume re-runs reqLocationInfo and then clears it, so that call falls back to the
     * default location if permissions are still missing.
     */
    private var settingVisited = false
    /**
     * Stops showTermsDialog from opening a second dialog when onResume runs again while one is
     * still open.
     */
    private var isTermsDialogShowing = false
    /**
     * Set once a result for PERMISSION_REQUEST_CODE arrives; until then every onResume requests
     * permissions again or shows the terms dialog.
     */
    private var permissionRequestFinished = false
    /**
     * Captured in onCreateOptionsMenu; showMenuItems reads it, so that method needs the options
     * menu to exist first.
     */
    private lateinit var menu: Menu

    /**
     * A permission is reported when it is not granted or when the system says a rationale should
     * be shown. For example, with fine location refused and every other permission granted, the
     * result holds just fine location.
     */
    private fun findDeniedPermissions(target: Array<String>): MutableList<String> {
        val result = ArrayList<String>()
        for (perm in target) {
            val notGranted = (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED)
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
            if (notGranted || showRationale) {
                result.add(perm)
            }
        }
        return result
    }

    /**
     * An empty result array, from an interrupted request, counts as not granted.
     */
    private fun verifyPermissionCheckResults(grantResults: IntArray): Boolean {
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        // Reached only when no entry was refused; [GRANTED, GRANTED] gives true.
        return grantResults.isNotEmpty()
    }

    private fun requestPermissions() {
        // With an empty list no system dialog appears, so onRequestPermissionsResult is not called
        // and permissionRequestFinished stays false.
        if (deniedPermissions.isNotEmpty()) {
            val array = deniedPermissions.toTypedArray()
            ActivityCompat.requestPermissions(this, array, PERMISSION_REQUEST_CODE)
        }
    }

    private fun setupFirstFragment(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the fragments itself, so a second replace
        // would be wrong; the one not hidden is in front.
        if (savedInstanceState == null) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            frontFragment = homeFragment
            ft.replace(R.id.frame_container, homeFragment).commit()
        } else {
            frontFragment = supportFragmentManager.fragments.firstOrNull { !it.isHidden }
        }
    }

    /**
     * Adds the target the first time it is shown and afterwards only toggles visibility, so each
     * fragment keeps its state between tab changes.
     */
    private fun switchFragment(from: Fragment?, to: Fragment) {
        // from is null when no fragment was found unhidden after recreation; the switch is then
        // skipped and frontFragment stays as it was.
        if (frontFragment != to && from != null) {
            frontFragment = to
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            if (!to.isAdded) {
                ft.hide(from).add(R.id.frame_container, to).commit()
            } else {
                ft.hide(from).show(to).commit()
            }
        }
    }

    /**
     * Only the home tab shows the add-location and switch-location actions; the about tab hides
     * both.
     */
    private fun showMenuItems(show: Boolean) {
        val addLocationItem = menu.findItem(R.id.add_location)
        val switchLocationItem = menu.findItem(R.id.switch_location)
        addLocationItem.setVisible(show)
        switchLocationItem.setVisible(show)
    }

    private fun showMissingPermissionDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.permission_alert_title)
        dialogBuilder.setMessage(R.string.permission_alert_msg)
        dialogBuilder.setNegativeButton(R.string.cancel, missingPermissionDialogCancelListener)
        dialogBuilder.setPositiveButton(R.string.setting, missingPermissionDialogSettingListener)
        // Back and outside taps do not close the dialog, so the user must answer with one of the
        // two buttons.
        dialogBuilder.setCancelable(false)
        dialogBuilder.show()
    }

    private val missingPermissionDialogCancelListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Declining leaves the home screen on the default location rather than waiting for a
            // fix.
            homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
        }
    }

    private val missingPermissionDialogSettingListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            MisUtil.openSettings(this@MainActivity)
            // Makes the next onResume, after the user returns from settings, check the permissions
            // again.
            settingVisited = true
        }
    }

    private fun showTermsDialog() {
        // The flag is cleared only by this dialog's two buttons.
        if (isTermsDialogShowing) {
            return
        }

        isTermsDialogShowing = true
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("服务协议和隐私政策")
        val html = "请您务必审慎阅读、充分理解”服务协议”和”隐私政策”，包括但不限于为了向您提供天气信息，我们需要收集您的设备信息、位置信息等个人信息。您可以在”应用信息”中查看、变更并管理您的授权。您可以阅读<a href=\"https://www.weather-app.example/terms-of-service.html\">《服务协议》</a>和<a href=\"https://www.weather-app.example/privacy-policy.html\">《隐私政策》</a>了解详细信息。如您同意，请点击”同意”，开始接受我们的服务。"
        // Flag 0 is HtmlCompat's legacy mode; the anchors become link spans that the movement
        // method set below makes tappable.
        dialogBuilder.setMessage(HtmlCompat.fromHtml(html, 0))
        dialogBuilder.setNegativeButton(R.string.cancel, termsDialogCancelListener)
        dialogBuilder.setPositiveButton(R.string.agree, termsDialogAgreeListener)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        // The message view is looked up only after show, since the dialog's views are not
        // available before it is shown.
        dialog.show()
        // Make the links in the message clickable
        val msgText = dialog.findViewById<TextView>(android.R.id.message)
        msgText?.movementMethod = LinkMovementMethod.getInstance()
    }

    private val termsDialogCancelListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
            isTermsDialogShowing = false
        }
    }

    private val termsDialogAgreeListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Stored acceptance makes later onResume calls request permissions directly instead of
            // showing this dialog.
            DataUtil.saveTermsShowed(true)
            requestPermissions()
            isTermsDialogShowing = false
        }
    }

    private fun showSwitchLocationPopup() {
        addedLocations = DataUtil.fetchAddedLocations()
        var nItemSub = addedLocations.size

        // At most eight saved locations are listed; with twelve saved, indices 0 to 7 appear.
        if (nItemSub >= 8) {
            nItemSub = 8
        }

        val popup = PopupMenu(this, toolbar)
        popup.gravity = Gravity.END
        val menu = popup.menu
        for (i in 0..nItemSub-1) {
            // Item id and order are the list index, which the click handler uses to pick the
            // location back out of addedLocations.
            menu.add(0, i, i, addedLocations.get(i).shortName)
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val location = addedLocations[item.getItemId()]
                // The activity does not refresh anything itself here; the event carries the chosen
                // location to EventBus subscribers.
                EventBus.getDefault().post(LocationSwitchEvent(location))
                return false
            }
        })
        popup.show()
    }

    /**
     * Recomputes deniedPermissions first, so requestPermissions always sees the latest state.
     */
    private fun reqLocationInfo() {
        deniedPermissions = findDeniedPermissions(permissionsNeeded)
        if (deniedPermissions.isEmpty()) {
            val location = DataUtil.fetchLastReqLocation()
            if (location != null) {
                homeFragment.autoRefreshWithLocation(location)
            } else if (MisUtil.isEmulator()) {
                homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocationEmulator())
            } else {
                doReqLocationInfo()
            }
        } else {
            // With permissions still missing nothing loads here unless the user just came back
            // from settings; otherwise the terms and permission flow in onResume takes over.
            if (settingVisited) {
                homeFragment.autoRefreshWithLocation(ObjectUtil.getDefaultLocation())
            }
        }
    }

    private fun doReqLocationInfo() {
        locationHelper.startMapLocation()
    }

    private val navItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        // Returning true marks the tapped tab as selected; unknown items return false and leave
        // the selection unchanged.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.getItemId()) {
                R.id.navigation_home -> {
                    switchFragment(frontFragment, homeFragment)
                    toolbar.setTitle(R.string.title_home)
                    showMenuItems(true)
                    return true
                }
                R.id.navigation_about -> {
                    switchFragment(frontFragment, aboutFragment)
                    toolbar.setTitle(R.string.title_about)
                    showMenuItems(false)
                    return true
                }
                else -> return false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.title_home)
        setSupportActionBar(toolbar)

        setupFirstFragment(savedInstanceState)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(navItemSelectedListener)

        // Runs before the first onResume, so deniedPermissions is set before requestPermissions
        // reads it; with permissions already held, loading starts right away.
        reqLocationInfo()
    }

    override fun onResume() {
        super.onResume()

        // Until a permission result arrives, each resume either requests permissions, when the
        // terms were accepted, or shows the terms dialog.
        if (!permissionRequestFinished) {
            if (DataUtil.fetchTermsShowed()) {
                requestPermissions()
            } else {
                showTermsDialog()
            }
        }
        if (settingVisited) {
            reqLocationInfo()
            // Cleared only after reqLocationInfo has run, so that call can still see the flag and
            // fall back to the default location.
            settingVisited = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.home_tool_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected: " + item.itemId)
        var ret: Boolean = false
        when (item.itemId) {
            R.id.add_location -> {
                val intent = Intent(this, LocationsActivity::class.java)
                // Opens the saved-locations screen without waiting for a result.
                startActivity(intent)
                ret = true
            }
            R.id.switch_location -> {
                showSwitchLocationPopup()
                ret = true
            }
            else -> {
                ret = super.onOptionsItemSelected(item)
            }
        }
        return ret
    }

    override fun onLocationSuccess(location: AMapLocation) {
        // The city name from the fix becomes a new Location that the home fragment refreshes with.
        val cityName = LocationHelper.getCity(location)
        val cityLocation = Location(cityName!!)
        homeFragment.autoRefreshWithLocation(cityLocation)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Set before the result is checked, so onResume stops asking again whether the user
            // granted or refused.
            permissionRequestFinished = true
            if (!verifyPermissionCheckResults(grantResults)) {
                // A refusal offers the settings screen or, on cancel, the default location.
                showMissingPermissionDialog()
            } else {
                // Every permission was granted, so reqLocationInfo now finds none missing and
                // picks a location source.
                reqLocationInfo()
            }
        }
    }
}
