/*
 * Turns the flights a lookup found into rows of the flight_item layout. getView fills both text
 * views on every call and gives the selected row both the selected and the activated state.
 * setSelectedPosition redraws the list, so the mark moves right away.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qupworld.coastcab.R

/**
 * The flights a lookup found, one row each (code, route; the scheduled time for a signed-in
 * rider); one row can be selected.
 */
class FlightAdapter(activity: FragmentActivity, private val isUserSignedIn: Boolean) :
    ArrayAdapter<FlightResponse.FlightInfo>(activity, R.layout.flight_item, R.id.tvFlightName) {
    /**
     * -1 means none; getSelectedFlight gives null for it and for any index past the end of the
     * list.
     */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun getSelectedFlight(): FlightResponse.FlightInfo? = if (selectedPosition in 0 until count) getItem(selectedPosition) else null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val flight = getItem(position)!!
        // Prefers the IATA code and falls back to getOrigin when the code is null or empty; the
        // destination below does the same.
        val from = flight.getOriginIata().takeUnless { it.isNullOrEmpty() } ?: flight.getOrigin()
        val to = flight.getDestinationIata().takeUnless { it.isNullOrEmpty() } ?: flight.getDestination()
        view.findViewById<TextView>(R.id.tvFlightName).text = "${flight.getIataShow()} ($from-$to)"
        // Set on every bind, so a recycled row never keeps old text.
        view.findViewById<TextView>(R.id.tvFlightTime).text = if (isUserSignedIn) flight.scheduledTime.orEmpty() else ""
        view.isSelected = position == selectedPosition
        view.isActivated = position == selectedPosition
        return view
    }
}
