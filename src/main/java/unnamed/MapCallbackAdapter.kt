/*
 * Map callback for the booking fragment. When the map is ready, it resets the pin, may move the
 * camera to a stored position, and installs an idle action that redraws the route and markers. On
 * camera idle, it turns the map center into coordinates and requests the address, unless the map
 * is locked or a promo is applied.
 */
package unnamed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import com.qupworld.mapprovider.map.QUpMap

/**
 * 지도 콜백
 * 지도 준비 및 카메라 이동/정지 시 핀, 마커, 주소 표시를 갱신
 */
class MapCallbackAdapter(private val fragment: BookingFragment) : QUpMap.MapCallback() {

    override fun onMapRefresh() {
        fragment.drawRoute(fragment.routeMarker, fragment.destinationMarker)
        fragment.updateMarkers(fragment.dropoffMarker, fragment.pickupMarker, fragment.stopMarker)
    }

    override fun onMapReady() {
        // Returns early when the fragment is not attached, because the later steps read its view
        // and view model.
        if (!fragment.isAdded) return
        fragment.setCameraMoving(true)
        fragment.resetPinState()
        fragment.view?.findViewById<ConstraintLayout>(ViewIds.cst_pin)?.let {
            ViewUtils.show(it)
        }

        // "경도,위도" 형식의 위치 문자열이 있으면 해당 위치로 카메라 이동
        val text = fragment.locationText
        if (!text.isNullOrEmpty()) {
            // The text is read longitude first, so "10.5,20.3" moves the camera to latitude 20.3
            // and longitude 10.5. Any other number of parts leaves the camera where it is.
            val parts = text.split(",")
            if (parts.size == 2) {
                fragment.moveCameraTo(LatLng(parts[1].toDouble(), parts[0].toDouble()))
                ViewUtils.show(fragment.view?.findViewById<View>(ViewIds.imvLocation)!!)
                fragment.setPendingLocation(null)
            }
        } else {
            fragment.clearLocationText()
        }

        fragment.view?.findViewById<QUpMap>(ViewIds.map)!!.setOnCameraIdleListener(CameraIdleAction(fragment))

        val isPromoApplied = fragment.homeViewModel!!.isPromoApplied()
        // With a promo applied, the center pin is hidden and my-location is enabled; otherwise
        // my-location is disabled.
        if (isPromoApplied) {
            fragment.view?.findViewById<ConstraintLayout>(ViewIds.cst_pin)?.let {
                ViewUtils.hide(it)
            }
        }
        fragment.view?.findViewById<QUpMap>(ViewIds.map)!!.setMyLocationEnabled(isPromoApplied)
    }

    override fun onCameraMoveStarted(flag: Boolean) {
    }

    override fun onCameraMove() {
        ViewUtils.show(fragment.view?.findViewById<View>(ViewIds.imvLocation)!!)
    }

    override fun onCameraIdle() {
        // The center is taken from centerPoint projected to map coordinates when it is set, and
        // from the camera target otherwise.
        if (!fragment.homeViewModel!!.tripViewModel.isMapLocked && !fragment.homeViewModel!!.isPromoApplied()) {
            val centerLatLng =
                if (fragment.centerPoint != null) {
                    fragment.view?.findViewById<QUpMap>(ViewIds.map)!!.fromScreenLocation(fragment.centerPoint!!)
                } else {
                    fragment.view?.findViewById<QUpMap>(ViewIds.map)!!.getCameraTarget()
                }
            fragment.setCenterLatLng(centerLatLng)
            fragment.requestAddress(fragment.lastLatLng)
        }
        ViewUtils.show(fragment.view?.findViewById<View>(ViewIds.imvLocation)!!)
    }
}
