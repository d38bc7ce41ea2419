package com.oh.app.repositories.region

/**
 * A place the weather is shown for.
 */
data class Region(val id: String, val name: String)
