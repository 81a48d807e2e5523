/*
 * Bottom sheet showing one booking's live state to the rider: status text, driver and vehicle
 * card, places, note, fare, tip, promo, payment, trip extras, and the call, chat, cancel and share
 * controls. Everything is rebound from the store through getBook and bindBook, which run on
 * creation and on each BookUpdateEvent for this booking. Without a plate, driver details come from
 * the view model's fetch, which applyDriverInfo saves before calling bindDriver. Clicks go to the
 * view model, which turns them into server calls or host actions. Tip edits run through
 * showTipDialog, updateTip and the tip-result observer, sharing savedTip and tipAmount.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.book.detail.location.BookLocationActivity
import com.qupworld.coastcab.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.book_transport_bottom_frag.*
import java.util.Locale
import javax.inject.Inject

/**
 * Open, with an open onBookUpdateEvent, so a subclass can change how booking updates are handled.
 */
open class BookTransportSheet @Inject constructor() :
    BaseMvpFragment<BookTransportViewModel>() {

    /**
     * Kept so the tip-result observer can close the dialog after a successful update.
     */
    private var tipDialog: AlertDialog? = null
    private var bottomSheet: BottomSheetBehavior<*>? = null

    /**
     * Multiplies route durations in updateEtaDisplay; stays 1 until a DestinationEvent sets it.
     */
    private var timeFactor = 1f
    /**
     * The booking's current tip: seeded from book.tip in bindBook, moved to tipAmount after a
     * successful change, and used to prefill the dialog and keep Send disabled for the same value.
     */
    private var savedTip = 0
    /**
     * The tip sent by the last Send press, read back when the server answers.
     */
    private var tipAmount = 0
    /**
     * Set by any trip extra bindBook finds (seats, luggage, services, flight or pickup mode, rate
     * type) and decides whether cardTripInfo is shown.
     */
    private var hasTripExtras = false
    /**
     * Both flags are fixed in onViewCreated from the booking and do not change on later rebinds.
     */
    private  var isCorporate = false
    private var isSuperHelper = false

    @Inject @JvmField
    var bookId: String = ""

    override fun getLayoutId() = R.layout.book_transport_bottom_frag

    override fun onResume() {
        super.onResume()
        // Any state other than collapsed or expanded, such as hidden or settling, is forced to
        // expanded. With no sheet set, both the read and the write do nothing.
        val state = bottomSheet?.state
        if (state != BottomSheetBehavior.STATE_COLLAPSED &&
            state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read back in onViewCreated.
        outState.putString("bookId", this.bookId)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before getBook so that a recreated fragment looks up the same booking it
        // stored in onSaveInstanceState. The `!!` throws if a saved bundle lacks the "bookId" key.
        savedInstanceState?.let { bookId = it.getString("bookId")!! }

        val book = getBook() ?: return
        // Corporate bookings (travelerType 1) with promo disabled never show promo rows. showPromo
        // checks this flag, and bindBook hides the rows again.
        isCorporate = book.travelerType == 1 && mViewModel!!.isPromoDisabledForCorporate
        isSuperHelper = book.superHelper
        bindBook(book)

        // Cancel first asks for the fee; nothing is cancelled until the host confirms and calls
        // confirmCancel.
        onClick(btn_cancel_transport) {
            mViewModel!!.getCancelAmountForBook(book.fleetId, book.bookId)
        }
        // The services link reads as a view action rather than an edit.
        tvEditAddServices.text = getString(R.string.action_view)

        onClick(tvEditAddServices) { mViewModel!!.showAddServices(book.bookId) }

        onClick(tvEditDestination) { mViewModel!!.editDestination(book.bookId) }

        onClick(tvEditExDestination) { mViewModel!!.editExtraDestination(book.bookId) }

        onClick(tvEditNote) { mViewModel!!.editNote(book.bookId) }

        // Call and chat use the view model's lastBookId, which getBook has set by loading this
        // booking.
        onClick(imv_call) { mViewModel!!.callDriver() }

        onClick(imv_chat) { mViewModel!!.chatWithDriver() }

        onClick(tv_tip_value) { showTipDialog() }

        // Share asks the server for a track link; the answer is posted on the view model's
        // trackLink.
        onClick(tvShare) { mViewModel!!.getLinkTrackForBook() }

        // The tip row shows only while tips are active and there is no markup difference. A
        // missing ETA counts as zero.
        val markup = book.bookETA?.markupDifference ?: 0.0
        if (mViewModel!!.isTipActive && markup == 0.0){
            show(tv_tip_value)
            show(tv_tip)
            show(v_tip)
        } else {
            hide(tv_tip_value)
            hide(tv_tip)
            hide(v_tip)
        }

        val viewModel = mViewModel!!
        // Driver info arrives after the fetch bindBook starts for bookings without a plate.
        viewModel.getDriverInfo().observe(viewLifecycleOwner, Observer(::applyDriverInfo))

        // A null result is reported with a toast, and the rest of this observer runs only for a
        // non-null result. A response replaces the booking's ETA with the returned fare, so the
        // fare row is rebound through bindPromo.
        viewModel.getTipResult().observe(viewLifecycleOwner, Observer { result ->
            if (result == null) {
                requireActivity().showToast(R.string.error_update_tip)
                return@Observer
            }
            setTipText(tipAmount)
            savedTip = tipAmount
            val book = getBook() ?: return@Observer
            book.tip = tipAmount
            result.response?.let {
                book.bookETA = it.eta!!.fare
                mViewModel!!.setBook(book)
                bindPromo(book)
            }
            // The dialog closes only on success; a failure leaves it open behind the toast.
            tipDialog?.cancel()
        });

        viewModel.getRouteResult().observe(viewLifecycleOwner, Observer(::updateEtaDisplay))

        val screenHeight = getScreenHeight(requireActivity())
        // The peek height is 40% of the screen, e.g. 2000 px gives 800. It applies only if
        // setBottomSheet was called before the view was created.
        val peekHeight = (screenHeight.toDouble() / 2.5).toInt()
        this.bottomSheet?.setPeekHeight(peekHeight)
    }

    private fun getBook(): Book? {
        // getBookById also records this id as the view model's lastBookId.
        val book = mViewModel!!.getBookById(this.bookId)
        // A missing booking finishes the host activity. finish does not stop this code, so every
        // caller still returns on null.
        if (book == null) activity?.finish()
        return book
    }

    @Subscribe
    fun onNoteEvent(response: NoteEvent) {
        // Notes on super-helper bookings are not replaced by note events.
        if (!this.isSuperHelper) {
            tvNote.text = response.note
            tvEditNote.text = getString(R.string.change)
        }
    }

    @Subscribe
    fun onDestinationEvent(event: DestinationEvent) {
        // The factor is stored before the editDestination check, so updateEtaDisplay uses it
        // whether or not editing is allowed.
        timeFactor = event.ft
        if (!event.editDestination) {
            hide(tvEditExDestination)
            hide(tvEditDestination)
        } else {
            val book = getBook() ?: return
            // Each edit link is shown only for a place the booking has; nothing is hidden in this
            // branch, so a link shown earlier stays.
            if (book.destination != null) {
                show(tvEditDestination)
            }
            val extraDestinations = book.extraDestinations
            if (!extraDestinations.isNullOrEmpty() && extraDestinations[0].address != null) {
                show(tvEditExDestination)
            }
        }
    }

    @Subscribe
    open fun onBookUpdateEvent(bookUpdateEvent: BookUpdateEvent) {
        // Only updates for this booking are rebound, and an updateStatus of -1 is ignored.
        if (bookId == bookUpdateEvent.data.bookId && bookUpdateEvent.data.updateStatus != -1) {
            val book = getBook() ?: return
            bindBook(book);
        }
    }

    fun setBottomSheet(behavior: BottomSheetBehavior<*>?) {
        bottomSheet = behavior
    }

    private fun bindBook(book: Book) {
        // One length is used for every shortAddress call and for the location views, so all places
        // are cut alike.
        val rate = mViewModel!!.shortAddressLength

        // Statuses 0 and 4 have no driver card. Without a plate, driver info is fetched instead,
        // and applyDriverInfo fills the plate and calls bindDriver when the result arrives.
        when (book.status) {
            0, 4 -> hide(cardDriverInfo)
            else -> {
                show(cardDriverInfo)
                val plate = book.plateNumber
                if (plate.isNullOrEmpty()) {
                    mViewModel!!.getDriverInfoForUser(book.driverUserId)
                } else {
                    bindDriver()
                }
            }
        }

        // bindStatus hides tvTime, so after a rebind the duration stays hidden until the next
        // route result reaches updateEtaDisplay.
        bindStatus(book)
        // Seeding savedTip here lets the tip dialog prefill the current tip and disable Send until
        // the value changes.
        book.tip?.let { savedTip = it }
        // pickup is required; the !! throws for a booking without one.
        tvPickUp.text = book.pickup!!.shortAddress(rate)

        // The elvis branch runs only when destination is null, because the let block returns Unit
        // rather than null.
        book.destination?.let { tvDestinationTransport.text = it.shortAddress(rate) }
            ?: hide(tvDestinationTransport)

        // With extra destinations, the rate-type row is hidden and bindRateType is skipped, so a
        // rate type alone does not set hasTripExtras; the destination gets the second-stop icon.
        val exDests = book.extraDestinations
        if (!exDests.isNullOrEmpty()) {
            show(tvExDestination)
            show(tvEditExDestination)
            tvExDestination.text = exDests[0].shortAddress(rate)
            hide(tv_type_rate)
            tvDestinationTransport.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_des_2, 0, 0, 0
            )
        } else {
            hide(tvExDestination)
            hide(tvEditExDestination)
            bindRateType(book.etaTypeRate)
        }

        // Without a note, cardNote's visibility is left as it was; only the hint and the Add label
        // change.
        if (!book.note.isNullOrEmpty()) {
            show(cardNote)
            tvNote.text = book.note
            tvEditNote.text = getString(R.string.change)
        } else {
            tvNote.hint = getString(R.string.notes_to_driver)
            tvEditNote.text = getString(R.string.add)
        }

        // Seats and luggage each count as a trip extra whenever present, zero included.
        if (book.paxNumber != null) {
            hasTripExtras = true
            tv_seat_number.text = book.paxNumber.toString()
            show(tv_seat); show(tv_seat_number); show(v_seat)
        } else {
            hide(tv_seat); hide(tv_seat_number); hide(v_seat)
        }

        if (book.luggageNumber != null) {
            hasTripExtras = true
            tv_luggage_number.text = book.luggageNumber.toString()
            show(tv_luggage); show(tv_luggage_number); show(v_luggage)
        } else {
            hide(tv_luggage); hide(tv_luggage_number); hide(v_luggage)
        }

        // Promo and fare rows are bound here and again after a successful tip change.
        bindPromo(book)

        val customizedWallet = mViewModel!!.isCustomizeWallet
        tvMethod.text = Book.paymentLabel(
            requireContext(), book.paymentType, book.walletName, book.cardMask
        )

        tvMethod.loadImage(
            mViewModel!!.baseUrl, book.iconUrl,
            Book.paymentIcon(book.paymentType, customizedWallet, book.cardType)
        )

        // Status 2 hides cancel and, for ordinary bookings, the call/chat row; 0, 4 and 5 allow
        // calling and cancelling but no chat or tracking; other statuses allow call and chat
        // unless the booking went to a third-party dispatch.
        when (book.status) {
            2 -> {
                if (book.superHelper) {
                    show(imv_call)
                    // The match is case-sensitive, and a null bookFrom never matches.
                    if ("CC".equals(book.bookFrom, ignoreCase = false)) {
                        hide(imv_chat);
                        hide(line2)
                    } else {
                        show(imv_chat)
                    }
                } else {
                    hide(viewCallChat); hide(line)
                }
                hide(btn_cancel_transport)
                if (mViewModel!!.isTrackLinkEnabled) {
                    show(cardTrack)
                } else {
                    hide(cardTrack)
                }
                // In status 2, the note can no longer be edited unless the booking is a
                // super-helper one.
                if (!this.isSuperHelper) {
                    // clearOnClick removes the listener set in onViewCreated, so the hidden link
                    // cannot fire.
                    tvEditNote.clearOnClick()
                    hide(tvEditNote)
                }
            }
            0, 4, 5 -> {
                show(imv_call); show(btn_cancel_transport)
                hide(imv_chat); hide(line2); hide(cardTrack)
            }
            else -> {
                // Third-party bookings also lose call, chat and rating in bindDriver.
                if (!book.dispatch3rd) {
                    show(imv_call); show(imv_chat)
                } else {
                    hide(imv_call); hide(imv_chat); hide(line2)
                }
                show(btn_cancel_transport)
                if (mViewModel!!.isTrackLinkEnabled) {
                    show(cardTrack)
                } else {
                    hide(cardTrack)
                }
            }
        }

        val addServices = book.bookAddServices
        if (!addServices.isNullOrEmpty()) {
            hasTripExtras = true
            // Only services that are enabled or active are counted. For example, fees of 5.0
            // (enabled), 3.0 (neither) and 2.5 (active) give 7.5.
            var serviceFees = 0.0
            for (service in addServices) {
                if (service.enable || service.active) serviceFees += service.fee
            }
            // The label reads as the services text followed by the enabled fees' total in
            // brackets, formatted in the booking's currency.
            tvAddServices.text = String.format(
                Locale.US, "%s (%s)",
                getString(R.string.additional_services),
                CurrencyFormatter.format(book.currencyISO, serviceFees)
            )
            show(tvAddServices)
            show(v_addl_service)
            show(tvEditAddServices)
        } else {
            hide(tvAddServices)
            hide(v_addl_service)
            hide(tvEditAddServices)
        }

        // A null tip leaves the label as it was.
        book.tip?.let { setTipText(it) }

        // Type -1 has no pickup mode, so flight rows appear only when a flight number exists. Type
        // 0 is shown as on-curb and any other type as meet-and-greet. A fee of zero or less shows
        // "no charge".
        if (book.type == -1) {
            // An empty flight number hides all four flight rows.
            if (book.flightNumber.isNotEmpty()) {
                hasTripExtras = true
                tv_flight_number.text = book.flightNumber
            } else {
                hide(tv_flight_info)
                hide(tv_flight_number)
                hide(tv_flight_info_mode)
                hide(tv_flight_fee)
            }
        } else {
            // currencyISO is required when there is a fee; the !! throws otherwise.
            val fee = if (book.meetDriverFee > 0) {
                CurrencyFormatter.format(book.currencyISO!!, book.meetDriverFee)
            } else {
                getString(R.string.no_charge)
            }
            show(tv_flight_info_mode)
            tv_flight_info_mode.text = if (book.type == 0) {
                getString(R.string.on_curb)
            } else {
                getString(R.string.meet_greet)
            }
            tv_flight_fee.text = fee
            show(tv_flight_fee)
            hasTripExtras = true
            // IATA code and flight number are joined without a space, e.g. "AB" and "123" give
            // "AB123".
            tv_flight_number.text =
                String.format("%s%s", book.iata, book.flightNumber)
        }

        if (isCorporate) {
            hidePromo()
        }

        // Both branches show the type row; only its label and icon differ.
        if (book.travelerType == 1) {
            show(tvBookType); show(v_book_type)
            tvBookType.text = getString(R.string.business)
            tvBookType.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_corporate_info, 0, 0, 0)
        } else {
            show(tvBookType); show(v_book_type)
            tvBookType.text = getString(R.string.personal)
            tvBookType.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_name, 0, 0, 0)
        }

        // This must come after bindRateType and every block above that may set hasTripExtras.
        // Nothing in bindBook sets the flag back to false, so once any extra has been seen, the
        // card stays visible on later rebinds.
        if (hasTripExtras) show(cardTripInfo) else hide(cardTripInfo)

        // Pickup instructions apply to statuses 1, 6 and 5, and the text is visible only when an
        // instruction link exists. The link is appended to a custom URI scheme, and startActivity
        // throws if no installed app handles it.
        if (arrayOf(1, 6, 5).contains(book.status)) {
            // pickup is required for these statuses.
            val content = getString(R.string.meet_at_pickup, formatAddress(book.pickup!!))
            tvPickupInstruction.text = content
            val instructionLink = book.pickup?.instructionLink
            tvPickupInstruction.visibility =
                if (instructionLink.isNullOrEmpty()) View.GONE else View.VISIBLE
            // instructionLink is captured at bind time, so a click opens the link from the last
            // bindBook.
            onClick(tvPickupInstruction) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("com.example.rideapp.instruction:" + instructionLink)
                )
                startActivity(intent)
            }
        } else {
            hide(tvPickupInstruction)
        }

        // Non-chauffeur bookings leave these views as they were.
        if (book.isChauffeur) {
            hide(cst_location_view)
            // Old rows are cleared first so that repeated bindBook calls do not stack duplicate
            // location views.
            ll_location_view.removeAllViews()

            show(ll_location_view)
            show(tv_more)
            val locationItems = book.listLocationItems()
            locationItems.addLocationViews(ll_location_view, rate = rate)
            // More opens the full stop list for this booking id.
            onClick(tv_more) {
                startActivity(BookLocationActivity.createIntent(requireContext(), bookId))
            }
        }
    }

    private fun hidePromo() {
        hide(tv_promo)
        hide(tv_promo_value)
        hide(v_promo)
    }

    private fun showPromo() {
        if (!isCorporate) {
            show(tv_promo)
            show(tv_promo_value)
            show(v_promo)
        }
    }

    /**
     * Reloads the booking from the store, so it shows what applyDriverInfo has just saved.
     */
    fun bindDriver() {
        val book = getBook() ?: return
        val baseUrl = mViewModel!!.baseUrl

        // A null avatar falls back to the default driver image.
        activity?.let {
            loadAvatar(it, baseUrl, book.driverAvatar) { avatar ->
                if (avatar != null) {
                    imvDriverAvatar?.setImageBitmap(avatar)
                } else {
                    imvDriverAvatar?.setImageResource(R.drawable.driver_avatar_default)
                }
            }
        }

        val vehicleAvatar = book.vehicleAvatar
        // The vehicle image URL is baseUrl plus the stored path. imvVehicle is accessed
        // null-safely because the view may be gone when the load completes.
        Glide.with(activity).load(baseUrl + vehicleAvatar).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                super.onLoadFailed(e, errorDrawable)
                imvVehicle?.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_transport_default)
                )
            }

            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                if (resource != null && imvVehicle != null) {
                    imvVehicle?.setImageBitmap(resource)
                }
            }
        })

        val vhcColor = book.vhcColor
        // With model "Sedan X", colour "Red" and plate "ABC123", the text is "Sedan X (Red) -
        // ABC123". Without a colour it is "Sedan X ABC123".
        val colorText = if (!vhcColor.isNullOrEmpty()) String.format("(%s) - ", book.vhcColor) else ""
        val modelAndMake = book.vehicleModeAndMake ?: ""
        val plate = book.plateNumber ?: ""
        tv_car_make_model_plate.text = String.format("%s %s%s", modelAndMake, colorText, plate)

        val evpNumber = book.driverEvpNumber
        val evpExpiryDate = book.driverEvpExpiryDate
        // The EVP row is hidden only when both number and expiry are empty. The expiry and its " -
        // " prefix are added only when present, and the string is parsed as HTML.
        if (evpNumber.isNullOrEmpty() && evpExpiryDate.isNullOrEmpty()) {
            hide(tv_evp)
        } else {
            show(tv_evp)
            val evpNumberText = book.driverEvpNumber
            // The expiry is read again from the book; the empty check just above covers the !!.
            val expiryText = if (!book.driverEvpExpiryDate.isNullOrEmpty()) {
                " - " + DateFormatter.formatDate(book.driverEvpExpiryDate!!)
            } else ""
            tv_evp.text = HtmlCompat.fromHtml(
                getString(R.string.evp, evpNumberText, expiryText),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        val rating = book.rating
        // A missing rating, zero stars or a non-positive count shows "5.0", which also avoids
        // dividing by zero. Otherwise this is the average to one decimal, e.g. 47 stars over 10
        // ratings gives 4.7.
        if (rating == null || rating.stars == 0 || rating.times <= 0) {
            tvStars.text = "5.0"
        } else {
            tvStars.text = CurrencyFormatter.formatDecimal(rating.stars.toDouble() / rating.times, 1).toString()
        }

        val companyName = book.companyName
        // The company row needs both the fleet's setting and a non-empty name.
        if (mViewModel!!.isShowCompanyName() && !companyName.isNullOrEmpty()) {
            tv_company.run { text = book.companyName; show(this) }
        } else {
            hide(tv_company)
        }

        val driverName = book.driverFirstOrFullName
        // With no name, tvDriverName keeps its previous text.
        if (!driverName.isNullOrEmpty()) tvDriverName.text = driverName

        // Third-party dispatch hides call, chat and the rating.
        if (book.dispatch3rd) {
            hide(viewCallChat); hide(line); hide(tvStars)
        }
    }

    private fun bindPromo(book: Book) {
        val promoInfo = book.promoInfo
        var promoText: CharSequence? = null
        if (promoInfo != null) {
            promoText = formatPromo(promoInfo)
        }
        // Promo rows are hidden when promoInfo is null or formats to empty text.
        if (promoText.isNullOrEmpty()) {
            hidePromo()
        } else {
            showPromo()
            tv_promo_value.text = promoText
        }
        val eta = book.bookETA
        if (eta != null) {
            val fare = eta.etaFare
            // An ETA with a null fare shows 0, while a missing ETA hides the fare rows.
            tv_fare_value.text = CurrencyFormatter.format(book.currencyISO, fare ?: 0.0)
            show(tv_fare)
            show(tv_fare_value)
        } else {
            hide(tv_fare)
            hide(tv_fare_value)
        }
    }

    private fun bindStatus(book: Book) {
        // Each call resets gravity, colour and visibility first, because each status branch
        // overrides only part of them.
        imvCarType?.let { hide(it) }
        tvStatus.gravity = Gravity.CENTER
        tvSubStatus.gravity = Gravity.CENTER
        tvStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text))
        hide(tvPickupTime)
        hide(tvTime)
        show(tvSubStatus)
        when (book.status) {
            4 -> {
                // A statusString of 0 means no resource is set. It falls back to the service code
                // if that is non-empty, then to the generic accepted text.
                val statusText = if (book.statusString == 0) {
                    mViewModel!!.serviceCode.takeIf { it.isNotEmpty() }
                        ?: getString(R.string.status_order_accepted)
                } else {
                    getString(book.statusString)
                }
                tvStatus?.run {
                    text = statusText
                    gravity = Gravity.START
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book))
                }
                tvSubStatus?.run {
                    gravity = Gravity.START
                    text = getText(R.string.driver_assigned_soon_2)
                }
                // Show Pickup Date under Status
                val pickDate = book.pickUpTime!!
                // Status 4 needs pickUpTime and pickup; the time is shown in the pickup's
                // timezone, on the 24-hour clock when the fleet config says so.
                val pickupTimeZone = book.pickup!!.timezone
                val pickupTime = DateFormatter.formatPickUp(pickDate, pickupTimeZone, mViewModel!!.isTwentyFourHourClock)
                tvPickupTime?.let {
                    show(it)
                    it.text = pickupTime
                }
            }
            1 -> {
                tvStatus.run {
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book))
                    gravity = Gravity.START
                    text = getString(R.string.status_confirm)
                }
                tvSubStatus.run {
                    gravity = Gravity.START
                    text = getText(R.string.check_correct_license_plate)
                }
            }
            2 -> {
                tvStatus?.run {
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book))
                    gravity = Gravity.START
                    text = getString(R.string.status_pickup)
                }
                tvSubStatus?.run {
                    gravity = Gravity.START
                    text = getText(R.string.check_belongings_before_leave)
                }
            }
            6 -> {
                tvStatus.run {
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book))
                    gravity = Gravity.START
                    text = getString(R.string.status_arrived_waiting)
                }
                tvSubStatus?.run {
                    gravity = Gravity.START
                    text = getText(R.string.check_correct_license_plate)
                }
            }
            5 -> {

                // Show Pickup Date under Status
                val pickDate = book.pickUpTime!!
                val pickupTimeZone = book.pickup!!.timezone
                val pickupTime = DateFormatter.formatPickUp(pickDate, pickupTimeZone, mViewModel!!.isTwentyFourHourClock)

                tvPickupTime.let {
                    show(it)
                    it.text = pickupTime
                }

                tvStatus?.run {
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book))
                    gravity = Gravity.START
                    text = getString(R.string.status_confirm_reservation)
                }
                // Status 5 shows no sub-status; the reset at the top of bindStatus shows it again
                // on the next call.
                tvSubStatus?.let { hide(it) }
            }
            else -> {
                // `&&` binds tighter than `||`, so this reads (stoppedDispatch and not
                // marketplace) or timeout. A timed-out booking shows the time-out text even when
                // it is on the marketplace.
                if (book.stoppedDispatch == true && !book.marketplace || book.timeout) {
                    // The time-out texts keep the centred gravity set by the reset above.
                    tvStatus.text = getString(R.string.status_time_out)
                    tvSubStatus.text = getText(R.string.no_drivers)
                } else {
                    tvStatus.gravity = Gravity.START
                    tvStatus.text = getString(R.string.searching_for_driver)
                    tvSubStatus.text = getText(R.string.give_drivers_time_accept)
                    tvSubStatus.gravity = Gravity.START
                }
            }
        }
    }

    private fun setTipText(tip: Int) {
        // The literal percent sign is escaped, so tip 15 shows "15%".
        val tipTxt = String.format("%s%%", tip)
        tv_tip_value.text = tipTxt
    }

    private fun applyDriverInfo(driver: DriverInfo?) {
        val book = getBook() ?: return
        // A null driver still rebinds from the stored booking.
        driver?.let {
            book.plateNumber = it.plateNumber
            book.liked = it.liked
            book.driverFirstName = it.firstName
            book.driverLastName = it.lastName
            book.driverAvatar = it.avatar
            book.driverPhone = it.phone
            book.vhcId = it.vhcId
            book.companyName = it.companyName
            book.driverEvpNumber = it.evpNumber
            book.driverEvpExpiryDate = it.evpExpiryDate
            // Saved so bindDriver and later rebinds read the fetched details from the store.
            mViewModel!!.setBook(book)
        }
        bindDriver()
    }

    private fun updateEtaDisplay(route: TripDurationInfo?) {
        // A null route leaves the time as it was, shown or hidden.
        if (route == null) return
        val book = getBook() ?: return
        if (book.status == 1) {
            // The route duration is scaled by the factor from the last DestinationEvent, which
            // starts at 1. For example, 600 × 1.5 gives 900.0, truncated to 900 by toLong. The
            // time is shown only while status is 1.
            val total = route.duration * timeFactor
            val durationText = DateFormatter.formatDuration(total.toLong(), 60L, requireContext())
            show(tvTime)
            tvTime.text = durationText
        } else {
            hide(tvTime)
        }
    }

    private fun bindRateType(rateType: Int) {
        // Both rows are shown first, and the else branch hides them for unrecognised rate types.
        show(v_type_rate)
        show(tv_type_rate)
        when (Book.RateType.fromValue(rateType)) {
            Book.RateType.ROUND_TRIP -> {
                // Each recognised rate type counts as a trip extra.
                hasTripExtras = true
                tv_type_rate.text = getText(R.string.round_trip)
                val drawable = context?.getDrawableCompat(R.drawable.ic_flat_rate)
                tv_type_rate.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            Book.RateType.FLAT_RATE -> {
                hasTripExtras = true
                tv_type_rate.text = getText(R.string.flat_rate)
                val drawable = context?.getDrawableCompat(R.drawable.ic_flat_rate)
                tv_type_rate.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            Book.RateType.HOURLY -> {
                hasTripExtras = true
                tv_type_rate.text = getText(R.string.duration)
                val drawable = context?.getDrawableCompat(R.drawable.ic_duration)
                tv_type_rate.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            else -> {
                hide(tv_type_rate)
                hide(v_type_rate)
            }
        }
    }

    /**
     * show tips dialog
     */
    @SuppressLint("InflateParams")
    private fun showTipDialog() {
        // Without an attached activity no dialog is built.
        activity?.let {
            val tipDialogBuilder = alertDialogBuilder(it)
            val tipDialogView = layoutInflater.inflate(R.layout.set_tip_dialog, null)
            val edtTipAmount = tipDialogView.findViewById<EditText>(R.id.edtTipValue)
            val btnSend = tipDialogView.findViewById<Button>(R.id.btnSave)
            val btnCancel = tipDialogView.findViewById<Button>(R.id.btnCancel)

            tipDialogBuilder.setView(tipDialogView)

            // A new dialog is created on every tap and replaces the stored one.
            tipDialog = tipDialogBuilder.create()

            edtTipAmount.run {
                // A zero tip prefills as empty, and the cursor goes to the end of the text.
                setText(if (savedTip == 0) "" else savedTip.toString())
                setSelection(this.text.length)

                // Send is enabled only for a non-empty value no larger than 100 that differs from
                // savedTip. The emptiness check must come first because toInt throws on an empty
                // string.
                onTextChanged { num ->
                    btnSend.isEnabled = num.isNotEmpty() && num.toInt() <= 100 &&
                            edtTipAmount.text.toString().toInt() != savedTip
                }
            }

            onClick(btnSend) {
                val tip = edtTipAmount.text.toString()
                // tipAmount is kept in a field because the tip-result observers read it to update
                // savedTip, book.tip and the label.
                tipAmount = Integer.parseInt(tip)
                // The answer reaches the tip-result observer, which updates savedTip and the label
                // and closes the dialog on success.
                mViewModel!!.updateTip(bookId, tipAmount)
            }

            onClick(btnCancel) {
                // Cancel sends nothing, so savedTip and the booking's tip stay unchanged.
                hideKeyboard()
                tipDialog?.cancel()
            }

            showKeyboard(edtTipAmount)

            tipDialog?.show()
        }
    }
}
