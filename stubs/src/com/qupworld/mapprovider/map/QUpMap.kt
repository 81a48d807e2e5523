// STAND-IN for the company map library (no map renderer here): a plain View that keeps the camera
// target and the markers, answers the calls from them and calls its MapCallback as a map would
// (ready once laid out; refresh, move and idle on each camera move).
package com.qupworld.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import unnamed.MapMarker

class QUpMap @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    abstract class MapCallback {
        abstract fun onMapReady()
        open fun onMapRefresh() {}
        open fun onCameraMoveStarted(flag: Boolean) {}
        open fun onCameraMove() {}
        open fun onCameraIdle() {}
    }

    private var cameraTarget: LatLng? = null
    private var callback: MapCallback? = null
    private var idleListener: (() -> Unit)? = null
    val markers = mutableListOf<MapMarker>()
    var rotateGesturesEnabled = true
        private set
    var gesturesEnabled = true
        private set
    var myLocationEnabled = false
        private set

    /** Centres on start (when known) and reports ready once laid out. */
    fun setup(fragmentManager: FragmentManager, option: Boolean, start: LatLng?, callback: MapCallback) {
        cameraTarget = start
        this.callback = callback
        post { callback.onMapReady() }
    }

    fun getCameraTarget(): LatLng? = cameraTarget

    /** No projection here: every screen point maps to the camera target. */
    fun fromScreenLocation(point: Point): LatLng? = cameraTarget

    fun setOnCameraIdleListener(listener: () -> Unit) {
        idleListener = listener
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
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
        callback?.onCameraMoveStarted(animate)
        callback?.onCameraMove()
        callback?.onCameraIdle()
        idleListener?.invoke()
    }

    fun addMarker(marker: MapMarker) {
        markers.add(marker)
        marker.onRemove = { markers.remove(marker) }
    }
}
