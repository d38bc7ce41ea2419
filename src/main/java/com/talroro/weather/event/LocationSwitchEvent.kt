/*
 * Event payload carrying the Location being switched to.
 */
package com.talroro.weather.event

import com.talroro.weather.model.Location

class LocationSwitchEvent(val location: Location)
