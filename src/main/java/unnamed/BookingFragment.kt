/*
 * Keeps the booking tab's map, pickers and fare list in step with the shared HomeViewModel and its
 * tripViewModel. requestAddress geocodes a coordinate off the main thread, stores it as the trip's
 * pickup, moves the pickup marker, then asks the view model for nearby vehicles and a quote. New
 * trip details lead to requestBooking, whose ETA answer fills etaFares and redraws the vehicle
 * rows through showFares. Picking a drop-off, stop, promo, option or menu also ends in
 * requestBooking. Both the address and the ETA jobs cancel the one before, so the newest trip
 * state is the one shown.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.qupworld.mapprovider.map.QUpMap
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import com.ralvalix.pegasus.ui.intercity.IntercityActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The booking tab: the map with its centre pin (moving it sets the pickup unless the map is locked
 * or a promo is applied), the pickup, drop-off and stop markers, the service tabs, the vehicle
 * types of the zone with their ETA fares, the persons/luggage counts, now or a scheduled time, and
 * the promo (request 33).
 */
class BookingFragment : BaseMvpFragment<HomeViewModel>() {
    override fun getLayoutId(): Int = R.layout.booking_fragment

    /**
     * Most methods dereference this with !!, so they must run only while the view model is
     * attached; requestBooking alone returns quietly without it.
     */
    val homeViewModel: HomeViewModel? get() = getViewModel()

    /**
     * One marker per role; marker() removes the old one before placing the new one, so each field
     * has at most one marker on the map.
     */
    var routeMarker: MapMarker? = null
    var destinationMarker: MapMarker? = null
    var dropoffMarker: MapMarker? = null
    var pickupMarker: MapMarker? = null
    var stopMarker: MapMarker? = null
    var driverMarker: MapMarker? = null

    /** The screen point of the pin; null: the camera target. */
    var centerPoint: Point? = null
    /**
     * Written only through setCenterLatLng.
     */
    var lastLatLng: LatLng? = null
        private set
    /** A location to centre on when the map is ready, as "longitude,latitude". */
    var locationText: String? = null
        private set
    /**
     * Follows the trip's current pickup, so it is null until a pickup is set.
     */
    val pickupText: String? get() = homeViewModel?.tripViewModel?.pickupAddress?.address

    /**
     * This file only writes these flags, through their setters and resetPinState.
     */
    var cameraMoving = false
        private set
    var mapLoading = false
        private set
    var loading = false
        private set
    /**
     * Starts on TRANSPORT, which is the tab selected when the tabs are built; selectMenuTab
     * changes it.
     */
    var selectedMenu = TripDetails.MenuType.TRANSPORT
        private set
    /**
     * Kept so that a new request can cancel the one still running.
     */
    private var etaRequest: kotlinx.coroutines.Job? = null
    private var addressRequest: kotlinx.coroutines.Job? = null
    /** The ETA fares of the vehicle types, as last answered. */
    val etaFares = MutableLiveData<List<BookEta>?>()
    /** The vehicle types of etaFares, in their order. */
    private var fareTypes = emptyList<String>()
    /** true: the address shown on the tab changed. */
    val addressChanged = MutableLiveData<Boolean>()

    /**
     * Looked up on every access through requireView, so it is only usable while the view exists;
     * marker() and updateMarkers check for the view first.
     */
    private val map: QUpMap get() = requireView().findViewById(R.id.map)
    /** Looks up the pickup's address at the pin. */
    val geocoder: Geocoder by lazy { Geocoder(requireContext().applicationContext) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model has to be attached before the view is created, since later lines and
        // observers use it unchecked.
        val vm = homeViewModel!!
        locationText = arguments?.getString(ARG_LOCATION)
        // The map starts on the trip's existing pickup, or with no start point when there is none.
        map.setup(childFragmentManager, true, vm.tripViewModel.pickupAddress?.let { LatLng(it.lat, it.lng) }, MapCallbackAdapter(this))
        val tabs = view.findViewById<TabLayout>(R.id.tabMenu)
        // One tab per MenuType, in declaration order; only the tab equal to selectedMenu is
        // selected.
        for (menu in TripDetails.MenuType.values()) {
            val tab = tabs.newTab().setText(menu.name)
            tabs.addTab(tab, menu == selectedMenu)
            ViewUtils.setOnClick(tab.view, TabMenuClickListener(menu, this, tab))
        }
        addressChanged.observe(viewLifecycleOwner, ViewModelChangeObserver(vm, this))
        // Each new set of trip details first updates the no-vehicle notice, then asks fares for
        // every vehicle type (-1).
        vm.tripViewModel.tripDetailsLiveData.observe(viewLifecycleOwner) {
            showVehicles(it)
            requestBooking(BookEtaRequest(-1))
        }
        etaFares.observe(viewLifecycleOwner) { showFares() }
        // Only a true value enables the Book button; null and false both disable it.
        vm.bookingConfirmed.observe(viewLifecycleOwner) { view.findViewById<View>(R.id.btnBook).isEnabled = it == true }
        // Booking takes two steps: the button asks validateBooking, and the booking is sent only
        // once validation comes back true.
        vm.bookingValidated.observe(viewLifecycleOwner) { if (it == true) vm.sendBooking() }
        vm.bookResult.observe(viewLifecycleOwner) { book ->
            view.findViewById<TextView>(R.id.tvBooked).text = book?.bookId?.let { getString(R.string.booking_booked, it) }
            // The accepted booking opens its detail.
            book?.bookId?.let { startActivity(Intent(requireContext(), MyBookDetailActivity::class.java).putExtra("bookId", it)) }
        }
        ViewUtils.setOnClick(view.findViewById(R.id.tv_time)) { showTimeSheet(false) }
        ViewUtils.setOnClick(view.findViewById(R.id.tv_passenger)) { showCountSheet() }
        ViewUtils.setOnClick(view.findViewById(R.id.btnBook)) { vm.validateBooking(true) }
        ViewUtils.setOnClick(view.findViewById(R.id.tvDropoff)) { pickPlace(REQUEST_DROPOFF) }
        ViewUtils.setOnClick(view.findViewById(R.id.tvStop)) { pickPlace(REQUEST_STOP) }
        ViewUtils.setOnClick(view.findViewById(R.id.imvClearDropoff)) { clearDropoff() }
        ViewUtils.setOnClick(view.findViewById(R.id.tvRate)) { openOptions(RateFragment()) }
        // The hourly mode is chosen before the rate screen opens, so that screen sees it.
        ViewUtils.setOnClick(view.findViewById(R.id.tvHourly)) { vm.chooseHourly(); openOptions(RateFragment()) }
        ViewUtils.setOnClick(view.findViewById(R.id.tvFlight)) { openOptions(FlightInfoFragment()) }
        // Without a chosen fare the tap does nothing.
        ViewUtils.setOnClick(view.findViewById(R.id.tvPromo)) { chosenFare()?.let { openPromo(it) } }
        ViewUtils.setOnClick(view.findViewById(R.id.tvPayment)) { choosePayment() }
        showPayment()
        // A booking the wallet does not cover offers a top-up; other refusals stay errors.
        vm.error.observe(viewLifecycleOwner) { if ((it as? ApiException)?.takeIf { e -> e.code == "BOOKING_REFUSED" }?.status == 519) showWalletShort() }
        // The listener gets a fresh, empty ObjectRef.
        ViewUtils.setOnClick(view.findViewById(R.id.btnApplyOptions), ApplyDialogCancelListener(Ref.ObjectRef(), this))
        vm.tripViewModel.getQuoteLiveData().observe(viewLifecycleOwner) { showTripOptions() }
        view.findViewById<TextView>(R.id.tv_passenger).text = vm.passengers.toString()
        view.findViewById<TextView>(R.id.tv_luggage).text = vm.luggage.toString()
    }

    fun setCameraMoving(moving: Boolean) {
        cameraMoving = moving
    }

    /** The pin back in its resting state over the map. */
    fun resetPinState() {
        cameraMoving = false
        mapLoading = false
    }

    fun moveCameraTo(latLng: LatLng) = map.moveCamera(latLng, true)

    fun setPendingLocation(text: String?) {
        locationText = text
    }

    fun clearLocationText() {
        locationText = null
    }

    fun setCenterLatLng(latLng: LatLng?) {
        lastLatLng = latLng
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setMapLoading(loading: Boolean) {
        mapLoading = loading
    }

    /**
     * The pickup at the pin: its address (the geocoder's first line; its coordinates when the
     * geocoder has none), its marker, then the zone's vehicles, fares and the trip's quote.
     */
    fun requestAddress(latLng: LatLng?) {
        // A null coordinate returns before cancelling, so a request already running still
        // completes.
        if (latLng == null) return
        // The pin's latest place wins, as with the fares.
        addressRequest?.cancel()
        addressRequest = viewLifecycleOwner.lifecycleScope.launch {
            // The geocoder runs on the IO dispatcher. An IOException, no result or no address line
            // all fall back to the coordinates, latitude first: 1.2345678, 103.8 gives
            // "1.23457,103.80000".
            val line = withContext(Dispatchers.IO) {
                try {
                    @Suppress("DEPRECATION")
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()?.getAddressLine(0)
                } catch (e: java.io.IOException) {
                    null
                }
            } ?: String.format(Locale.US, "%.5f,%.5f", latLng.latitude, latLng.longitude)
            // If the job was cancelled during the lookup, withContext throws on return and none of
            // the writes below happen, so a stale address cannot replace a newer one.
            val trip = homeViewModel!!.tripViewModel
            // The same Place object becomes both pickupAddress and address2.
            val address = Place(line, latLng.latitude, latLng.longitude)
            trip.pickupAddress = address
            trip.address2 = address
            setPickupPoint(latLng)
            // Setting true feeds the ViewModelChangeObserver registered in onViewCreated.
            addressChanged.value = true
            homeViewModel!!.loadVehiclesNear(latLng)
            homeViewModel!!.loadQuote()
        }
    }

    /** The place picker for the drop-off or the stop. */
    private fun pickPlace(requestCode: Int) {
        val trip = homeViewModel!!.tripViewModel
        // The picker opens on the slot's current place; the request code tells onActivityResult
        // which slot to fill.
        val current = if (requestCode == REQUEST_STOP) trip.extraStop else trip.secondAddress
        startActivityForResult(LocationActivity.createIntent(requireContext(), LocationActivity.Type.TO, trip.pickupAddress, current,
            showPickup = false), requestCode)
    }

    /** The drop-off (or the stop) picked: its marker, the route's ends, the quote and fares again. */
    private fun setDestination(requestCode: Int, place: Place) {
        val trip = homeViewModel!!.tripViewModel
        // A stop fills extraStop only; a drop-off fills both secondAddress and its address text,
        // which clearDropoff clears again as a pair.
        if (requestCode == REQUEST_STOP) {
            trip.extraStop = place
            setStopPoint(LatLng(place.lat, place.lng))
        } else {
            trip.secondAddress = place
            trip.destinationAddress = place.address
            setDropoffPoint(LatLng(place.lat, place.lng))
        }
        // Puts the pickup and drop-off markers back on the map if they are missing, then refreshes
        // the texts, the quote and the fares for the new route.
        drawRoute(pickupMarker, dropoffMarker)
        showDestinations()
        homeViewModel!!.loadQuote()
        requestBooking(BookEtaRequest(-1))
    }

    private fun clearDropoff() {
        ClearSelectionAction(this).invoke()
        val trip = homeViewModel!!.tripViewModel
        // Only the drop-off is cleared; an extra stop stays.
        trip.secondAddress = null
        trip.destinationAddress = null
        showDestinations()
        homeViewModel!!.loadQuote()
        requestBooking(BookEtaRequest(-1))
    }

    private fun showDestinations() {
        // Without a view there is nothing to update.
        val view = view ?: return
        val trip = homeViewModel!!.tripViewModel
        view.findViewById<TextView>(R.id.tvDropoff).text = trip.secondAddress?.address
        // The clear button shows only while there is a drop-off.
        view.findViewById<View>(R.id.imvClearDropoff).visibility = if (trip.secondAddress == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tvStop).text = trip.extraStop?.address
    }

    /** A trip option screen (rates, flight) over the tab, until Apply. */
    private fun openOptions(screen: androidx.fragment.app.Fragment) {
        // replace keeps one option screen at a time, and commitNow puts it in place before
        // returning; applyTripData removes it again.
        requireView().findViewById<View>(R.id.optionsFrame).visibility = View.VISIBLE
        childFragmentManager.beginTransaction().replace(R.id.optionsContent, screen).commitNow()
    }

    /** The chosen rate (or package) and flight; the flight row shows for trips from or to an airport. */
    private fun showTripOptions() {
        val view = view ?: return
        val vm = homeViewModel!!
        val direction = vm.tripViewModel.direction
        // The package name shows only while chosenPackageId is set; otherwise the plain rates
        // label shows.
        view.findViewById<TextView>(R.id.tvRate).text = vm.optionStore.getSelectedPackage()?.name?.takeIf { vm.chosenPackageId() != null }
            ?: getString(R.string.rates)
        view.findViewById<TextView>(R.id.tvFlight).apply {
            text = vm.tripViewModel.flightNumber ?: getString(R.string.flight)
            // The flight row shows only for trips from or to an airport.
            visibility = if (direction == Book.Direction.FROM_AIRPORT || direction == Book.Direction.TO_AIRPORT) View.VISIBLE else View.GONE
        }
    }

    /** The trip's payment method on the tab. */
    private fun showPayment() {
        val vm = homeViewModel!!
        // With no payment card on the trip, the label is the one for cash.
        view?.findViewById<TextView>(R.id.tvPayment)?.text = PaymentMethodAdapter(requireContext(), vm.repository.getWalletCards()?.customizeWallet == true)
            .label(vm.paymentCard() ?: PaymentMethodAdapter.method("cash"))
    }

    /** The method picker (cash, the wallet when the fleet has one, the rider's cards); Confirm makes the chosen one the trip's. */
    private fun choosePayment() {
        val repository = homeViewModel!!.repository
        // On confirm the picked card becomes the trip's, the label is redrawn and the sheet
        // closes.
        showPaymentMethodSheet(this, repository.getWalletCards()?.customizeWallet == true, repository.localDataSource.isWalletEnabled(), repository.getUserCards()) {
            adapter, dialog, _ -> homeViewModel!!.tripViewModel.paymentCardLiveData.value = adapter.selectedCard(); showPayment(); dialog.cancel()
        }
    }

    /** The wallet is short for the booking: Top up, or close. */
    private fun showWalletShort() {
        val dialog = BottomSheetDialog(requireContext())
        val sheet = layoutInflater.inflate(R.layout.payment_failed_sheet, null)
        sheet.findViewById<TextView>(R.id.tvMessage).setText(R.string.payment_wallet_short)
        sheet.findViewById<Button>(R.id.btnAction).setText(R.string.payment_top_up)
        ViewUtils.setOnClick(sheet.findViewById(R.id.btnAction), TopupNavigationClickListener(dialog, this))
        ViewUtils.setOnClick(sheet.findViewById(R.id.imvClose), DialogCancelClickListener(dialog))
        dialog.setContentView(sheet)
        dialog.show()
    }

    fun showAddress(address: Place) {
        view?.findViewById<TextView>(R.id.tvPickup)?.text = address.address
    }

    private fun marker(latLng: LatLng?, old: MapMarker?): MapMarker? {
        // The old marker is always removed, so a null position clears the role:
        // setPickupPoint(null) leaves pickupMarker null. The same happens when the view is already
        // gone.
        old?.remove()
        if (latLng == null || view == null) return null
        return MapMarker.Builder().latitude(latLng.latitude).longitude(latLng.longitude).build().also { map.addMarker(it) }
    }

    fun setPickupPoint(latLng: LatLng?) {
        pickupMarker = marker(latLng, pickupMarker)
    }

    fun setDropoffPoint(latLng: LatLng?) {
        dropoffMarker = marker(latLng, dropoffMarker)
        // destinationMarker is the same object as dropoffMarker.
        destinationMarker = dropoffMarker
    }

    fun setStopPoint(latLng: LatLng?) {
        stopMarker = marker(latLng, stopMarker)
    }

    fun setDriverPoint(latLng: LatLng?) {
        driverMarker = marker(latLng, driverMarker)
    }

    fun setRoutePoint(latLng: LatLng?) {
        routeMarker = marker(latLng, routeMarker)
    }

    /** Puts the route's ends back on the map (a redraw after the camera moved). */
    fun drawRoute(route: MapMarker?, destination: MapMarker?) = updateMarkers(route, destination)

    /**
     * Null markers, and markers already in map.markers, are skipped, so repeated redraws never add
     * a marker twice.
     */
    fun updateMarkers(vararg markers: MapMarker?) {
        if (view == null) return
        markers.filterNotNull().filter { it !in map.markers }.forEach { map.addMarker(it) }
    }

    fun openIntercityMenu(from: Place?, to: Place?, date: String?) {
        startActivity(Intent(requireContext(), IntercityActivity::class.java))
    }

    /** The delivery starts from what the tab holds: its pickup is the sender, its drop-off the first recipient. */
    fun openDeliveryMenu(from: Place?, to: Place?) {
        val trip = homeViewModel!!.tripViewModel
        // Explicit arguments win; a null argument falls back to the trip's pickup or drop-off.
        trip.sender = from ?: trip.pickupAddress
        trip.defaultStop = to ?: trip.secondAddress
        startActivity(Intent(requireContext(), DeliveryActivity::class.java))
    }

    fun selectMenuTab(menu: TripDetails.MenuType, refresh: Boolean) {
        // With refresh false the menu is only recorded, and no fares are asked.
        selectedMenu = menu
        if (refresh) requestBooking(BookEtaRequest(-1))
    }

    /** With no vehicle type of the zone for the current pricing mode, the rider is told; the types are shown with their fares. */
    private fun showVehicles(details: TripDetails?) {
        val tv = view?.findViewById<TextView>(R.id.tvVehicles) ?: return
        val trip = homeViewModel!!.tripViewModel
        // Null details, or no vehicle for the trip's pricingMode, show the notice; otherwise the
        // text is cleared.
        tv.text = if (details?.getVehicleByType(trip.pricingMode).isNullOrEmpty()) getString(R.string.booking_no_vehicle) else null
    }

    /** Each vehicle type offered for the trip with its fare; a tap chooses the type that is booked (the first one until then). */
    private fun showFares() {
        val list = view?.findViewById<LinearLayout>(R.id.llVehicles) ?: return
        val trip = homeViewModel!!.tripViewModel
        // zip stops at the shorter list, so a type with no fare gets no row.
        val fares = fareTypes.zip(etaFares.value.orEmpty())
        // A chosen type missing from the answer falls back to the first answered type: types
        // [SEDAN, VAN] with SUV chosen gives SEDAN. An empty answer gives null.
        if (fares.none { it.first == trip.vehicleType }) trip.vehicleType = fares.firstOrNull()?.first
        list.removeAllViews()
        for ((type, eta) in fares) list.addView(TextView(requireContext()).apply {
            text = getString(R.string.booking_fare, type, fareText(eta))
            isSelected = type == trip.vehicleType
            // A tap stores the type and redraws every row, so exactly one row shows as selected.
            ViewUtils.setOnClick(this) { trip.vehicleType = type; showFares() }
        })
        view?.findViewById<TextView>(R.id.tvFare)?.text = chosenFare()?.let { fareText(it) }
    }

    /**
     * A chosen type not in fareTypes gives index -1, and getOrNull then returns null.
     */
    private fun chosenFare(): BookEta? = etaFares.value?.getOrNull(fareTypes.indexOf(homeViewModel!!.tripViewModel.vehicleType))

    /** Asks the ETA fares of the zone's vehicle types (all of them when request.vehicle is -1). */
    fun requestBooking(request: BookEtaRequest) {
        // A missing view model returns before cancelling, so a running request still completes.
        val vm = homeViewModel ?: return
        // The latest request wins: an answer for the trip as it was would show a stale fare.
        etaRequest?.cancel()
        val trip = vm.tripViewModel
        // The earlier request is already cancelled here, so with no pickup no fares come at all.
        val pickup = trip.pickupAddress ?: return
        val vehicles = trip.tripDetailsLiveData.value?.getVehicleByType(trip.pricingMode).orEmpty()
        val rateDetails = ArrayList<HashMap<String, Any>>()
        // Holders so that ExtraRateDetailCollector can read the rate type and package for each
        // vehicle.
        val typeRate = Ref.ObjectRef<RateType>()
        val packageId = Ref.ObjectRef<String>()
        typeRate.element = vm.optionStore.getRateType()
        packageId.element = vm.chosenPackageId()
        // With a stop, only the types that take one.
        vehicles.forEach(ExtraRateDetailCollector(trip.extraStop, vm, typeRate, packageId, listOf(trip.pricingMode.name), rateDetails))
        // A null value makes the observer redraw the rows empty.
        if (rateDetails.isEmpty()) {
            etaFares.value = null
            return
        }
        // geo and the destinations are sent longitude first; an unscheduled trip sends "Now" as
        // its pickup time.
        val params = hashMapOf<String, Any>(
            "fleetId" to vm.fleetId().orEmpty(), "pickup" to pickup.address.orEmpty(),
            "geo" to listOf(pickup.lng, pickup.lat), "rateDetails" to rateDetails,
            "pickupTime" to (trip.getScheduledDate()?.let { DateFormatter.format(it) } ?: "Now"))
        trip.secondAddress?.let { params["destination"] = listOf(it.lng, it.lat) }
        trip.extraStop?.let { params["extraDestination"] = listOf(it.lng, it.lat) }
        trip.getPromo()?.promotionCode?.let { params["promoCode"] = it }
        if (trip.pickupOption >= 0) params["pickupOption"] = trip.pickupOption
        // The types are taken now, in request order, so that the answer is matched against the
        // trip it was asked for.
        val types = rateDetails.map { it["vehicleTypeId"] as String }
        etaRequest = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val fares = vm.repository.getETA(params).response
                // fareTypes is set before etaFares because setting the LiveData value runs
                // showFares at once, and showFares reads fareTypes.
                fareTypes = types
                etaFares.value = fares
            } catch (e: Exception) {
                // A cancelled request is rethrown instead of being reported as a failed one.
                if (e is kotlinx.coroutines.CancellationException) throw e
                vm.handleRequestError(e)
            }
        }
    }

    fun applyEtaFare(eta: BookEta) {
        // When there is no fare text, return runs before the assignment, so the previous label
        // stays.
        view?.findViewById<TextView>(R.id.tvFare)?.text = fareText(eta) ?: return
    }

    /** The fare after a promo, else the fare, in its currency. */
    private fun fareText(eta: BookEta): String? = (eta.newETAFare ?: eta.etaFare)?.let { CurrencyFormatter.format(eta.currencyISO, it) }

    /** Closes the option screen and applies its choices to the trip, then asks the fares again. */
    fun applyTripData(trip: TripViewModel) {
        // Removes the option screen first, then applies the options, so the labels and fares below
        // reflect the new choices.
        childFragmentManager.findFragmentById(R.id.optionsContent)?.let { childFragmentManager.beginTransaction().remove(it).commitNow() }
        view?.findViewById<View>(R.id.optionsFrame)?.visibility = View.GONE
        homeViewModel!!.applyOptions()
        showTripOptions()
        showVehicles(trip.tripDetailsLiveData.value)
        trip.pickupAddress?.let { showAddress(it) }
        requestBooking(BookEtaRequest(-1))
    }

    /** The pickup is set: the rider may book. */
    fun onPickupSet() {
        homeViewModel!!.confirmBooking(true)
    }

    /**
     * State 1 disables increase and -1 disables decrease; any other value enables both buttons.
     */
    fun updatePersonButtons(state: Int, increase: TextView, decrease: TextView) {
        increase.isEnabled = state != 1
        decrease.isEnabled = state != -1
    }

    fun openPromo(eta: BookEta) = PromoActivityLauncher(eta, this).invoke()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 33 is the promo screen; loading is cleared whatever the result.
        if (requestCode == 33) {
            setLoading(false)
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without a Promo extra clears the promo, and the label goes back to
                // the default text.
                val promo = data?.getSerializableExtra("promo") as? Promo
                homeViewModel!!.tripViewModel.setPromo(promo)
                view?.findViewById<TextView>(R.id.tvPromo)?.text = promo?.promotionCode ?: getString(R.string.promo)
                requestBooking(BookEtaRequest(-1))
            }
        }
        // Checked for every result; only the drop-off and stop request codes, with an OK result
        // and a Place, go on.
        val place = data?.getSerializableExtra(LocationActivity.EXTRA_DESTINATION) as? Place
        if (resultCode == Activity.RESULT_OK && place != null && (requestCode == REQUEST_DROPOFF || requestCode == REQUEST_STOP))
            setDestination(requestCode, place)
    }

    private fun showTimeSheet(fromHourlyMenu: Boolean) {
        val ctx = requireContext()
        val dialog = BottomSheetDialog(ctx)
        val calendar = Calendar.getInstance()
        val date = DatePicker(ctx).apply { id = R.id.datePicker }
        // The date picker starts on today.
        date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), DatePickerChangeListener)
        // From now to the zone's maximum days ahead (none: no upper bound).
        date.minDate = calendar.timeInMillis
        val daysAhead = homeViewModel!!.tripViewModel.tripDetailsLiveData.value?.maximumBookAhead ?: 0
        // Days become milliseconds in Long arithmetic (24L), so large values do not overflow Int:
        // 7 days gives 604,800,000 ms after now.
        if (daysAhead > 0) date.maxDate = calendar.timeInMillis + daysAhead * 24L * 3600 * 1000
        val time = TimePicker(ctx).apply { id = R.id.timePicker }
        val now = Button(ctx).apply { id = R.id.btnNow; setText(R.string.now) }
        val confirm = Button(ctx).apply { id = R.id.btnConfirmTime; setText(android.R.string.ok) }
        val trip = homeViewModel!!.tripViewModel
        // Now and Confirm both get the trip, this fragment and the dialog, so either one can close
        // the sheet.
        ViewUtils.setOnClick(now, NowTimeClickListener(trip, this, dialog, fromHourlyMenu))
        ViewUtils.setOnClick(confirm, DateTimeConfirmClickListener(calendar, date, time, trip, this, dialog, fromHourlyMenu))
        val sheet = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(date); addView(time); addView(now); addView(confirm)
        }
        dialog.setContentView(sheet)
        dialog.setOnShowListener(BottomSheetExpandOnShow(sheet))
        dialog.show()
    }

    private fun showCountSheet() {
        val dialog = BottomSheetDialog(requireContext())
        val sheet = layoutInflater.inflate(R.layout.booking_count_sheet, null)
        val vm = homeViewModel!!
        // The sheet opens with the view model's current counts.
        sheet.findViewById<TextView>(R.id.tv_content_mess).text = vm.passengers.toString()
        sheet.findViewById<TextView>(R.id.tv_content_mess_luggage).text = vm.luggage.toString()
        val inc = sheet.findViewById<TextView>(R.id.tvIncreasePerson)
        val dec = sheet.findViewById<TextView>(R.id.tvDecreasePerson)
        ViewUtils.setOnClick(inc, PersonCountClickListener(sheet, this, inc, dec))
        ViewUtils.setOnClick(dec, PersonCountClickListener(sheet, this, inc, dec))
        ViewUtils.setOnClick(sheet.findViewById(R.id.btnCountOk), LuggageInputClickListener(sheet, this, dialog))
        dialog.setContentView(sheet)
        dialog.setOnShowListener(BottomSheetExpandOnShow(sheet))
        dialog.show()
    }

    companion object {
        const val ARG_LOCATION = "location"
        /**
         * Kept apart from the promo's 33 so that onActivityResult can tell the three results
         * apart.
         */
        private const val REQUEST_DROPOFF = 34
        private const val REQUEST_STOP = 35
    }
}
