/*
 * Event payload carrying a Location that was added.
 */
package com.talroro.weather.event

import com.talroro.weather.model.Location

class LocationAddEvent(val location: Location)
