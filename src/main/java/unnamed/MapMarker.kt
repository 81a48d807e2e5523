/*
 * Holds a map marker's icon and coordinates, built directly or through Builder; the map that shows
 * the marker installs onRemove, and remove() runs that callback once and then drops it.
 */
package unnamed

import android.graphics.Bitmap

/** A marker to put on the map: its icon and position. */
class MapMarker(val icon: Bitmap?, val latitude: Double, val longitude: Double) {
    /** Set by the map the marker is on. */
    var onRemove: (() -> Unit)? = null

    fun remove() {
        onRemove?.invoke()
        // Cleared after the call, so a second remove() does nothing.
        onRemove = null
    }

    class Builder {
        private var icon: Bitmap? = null
        private var latitude = 0.0
        private var longitude = 0.0

        fun icon(icon: Bitmap?) = apply { this.icon = icon }
        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun build() = MapMarker(icon, latitude, longitude)
    }
}
