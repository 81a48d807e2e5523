/*
 * Orders JSON coordinate arrays by straight-line distance to a fixed target, nearest first,
 * measured with Location.distanceBetween.
 */
package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonElement
import java.util.Comparator

class DistanceComparator<T> internal constructor(
    private val target: LatLng,
    private val results: FloatArray
) : Comparator<T> {

    // Each element is a [longitude, latitude] array
    override fun compare(a: T?, b: T?): Int {
        val aCoords = (a as JsonElement).getAsJsonArray()
        val aLat = aCoords.get(1).getAsDouble()
        val aLng = aCoords.get(0).getAsDouble()
        // distanceBetween writes metres into results[0], which needs at least one slot; the one
        // array serves both elements, so aDistance is read before the second call overwrites it.
        Location.distanceBetween(aLat, aLng, target.latitude, target.longitude, results)
        val aDistance = results[0]

        val bCoords = (b as JsonElement).getAsJsonArray()
        val bLat = bCoords.get(1).getAsDouble()
        val bLng = bCoords.get(0).getAsDouble()
        Location.distanceBetween(bLat, bLng, target.latitude, target.longitude, results)
        val bDistance = results[0]

        // Ascending: the smaller distance sorts first.
        return aDistance.compareTo(bDistance)
    }
}
