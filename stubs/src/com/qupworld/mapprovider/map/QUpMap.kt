// STAND-IN for the company map library (no map renderer here): a plain View that keeps the camera
// target and the markers, answers the calls from them and reports ready as a map would.
package com.qupworld.mapprovider.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import unnamed.MapMarker

class QUpMap @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    abstract class MapCallback {
        abstract fun onMapReady()
    }

    var cameraTarget: LatLng? = null
        private set
    val markers = mutableListOf<MapMarker>()
    var rotateGesturesEnabled = true
        private set
    var gesturesEnabled = true
        private set

    /** Centres on start (when known) and reports ready once laid out. */
    fun setup(fragmentManager: FragmentManager, option: Boolean, start: LatLng?, callback: MapCallback) {
        cameraTarget = start
        post { callback.onMapReady() }
    }

    fun setRotateGesturesEnabled(enabled: Boolean) {
        rotateGesturesEnabled = enabled
    }

    fun setGestureEnable(enabled: Boolean) {
        gesturesEnabled = enabled
    }

    fun clear() = markers.clear()

    fun moveCamera(target: LatLng, animate: Boolean) {
        cameraTarget = target
    }

    fun addMarker(marker: MapMarker) {
        markers.add(marker)
    }
}
