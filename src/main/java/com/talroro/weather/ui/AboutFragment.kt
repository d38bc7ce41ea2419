/*
 * Shows the about screen from the fragment_about layout, with a version label and two rows for
 * privacy and terms. Tapping a row opens its fixed page in a browser through MisUtil and logs the
 * address. After the view exists, onStart paints the root view gray.
 */
package com.talroro.weather.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.talroro.weather.App
import com.talroro.weather.R
import com.talroro.weather.util.MisUtil

class AboutFragment : Fragment() {

    companion object {
        val TAG: String = AboutFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // container itself.
        val rootView: View = inflater.inflate(R.layout.fragment_about, container, false)

        // Version
        val detailVersion = rootView.findViewById<TextView>(R.id.detail_version)
        // The version shown is a fixed literal, not read from package info.
        detailVersion.text = "1.0.0"

        // The listener properties are set while the fragment is constructed, so they already exist
        // when onCreateView runs.
        rootView.findViewById<View>(R.id.row_privacy).setOnClickListener(privacyClickListener)

        rootView.findViewById<View>(R.id.row_terms).setOnClickListener(termsClickListener)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Run in onStart because the fragment's view is only available after onCreateView has
        // returned it.
        setupBgColor()
    }

    private val privacyClickListener = View.OnClickListener {
        // The context is taken from the clicked view, so it belongs to the hosting activity.
        MisUtil.openBrowser("https://weather-docs.example/privacy_policy.html", it.context)
        Log.d(TAG, "onClick: " + "https://weather-docs.example/privacy_policy.html")
    }

    private val termsClickListener = View.OnClickListener {
        MisUtil.openBrowser("https://weather-docs.example/terms_of_service.html", it.context)
        Log.d(TAG, "onClick: " + "https://weather-docs.example/terms_of_service.html")
    }

    private fun setupBgColor() {
        val color = ContextCompat.getColor(App.context, R.color.colorGray)
        // The safe call skips coloring if there is no view at that moment.
        view?.setBackgroundColor(color)
    }

}
