/*
 * Runs the screen that places a delivery order. The user picks a vehicle type, edits the pickup,
 * merchant and recipient stops, and chooses a pickup time, a payment method and a promo; the order
 * is then submitted through the view model. Stop data lives in the view model's pickupLocation,
 * merchantStops, recipientStops and menuDataPerStop, which share index positions. Each edit goes
 * out through requestLocationChange and comes back on changeLocationLiveData, and updateLocations
 * then redraws every stop row from those arrays. ETA, promo, failure and order-created live data
 * drive the dialogs, messages and navigation. onViewCreated must run first, because it registers
 * the observers and seeds the sender before the vehicle tabs draw the first rows.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.qupworld.coastcab.R
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe

import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

/**
 * Built through its no-argument injectable constructor. Its view model is a DeliveryViewModel,
 * which every method reads with getViewModel()!!, so all of them assume the view model is
 * attached.
 */
class PlaceOrderDeliveryFragment @Inject constructor() : BaseMvpFragment<DeliveryViewModel>() {

    /**
     * Created only by setPromotions when the promo list is non-empty. handlePromoResult
     * dereferences it with !! only while promoBottomSheet is showing, and setPromotions builds
     * both together.
     */
    private var promoAdapter: PromoAdapter? = null

    /**
     * The manual promo-code dialog from showPromoDialog. Each call replaces it, and a successful
     * check or the cancel button closes it.
     */
    private var promoDialog: AlertDialog? = null
    /**
     * The promo list sheet. handlePromoResult checks whether it is showing to decide between
     * adding the new promo to the list and checking the promo directly.
     */
    private var promoBottomSheet: BottomSheetDialog? = null
    /**
     * Kept so that a later showPaymentDialog can cancel the sheet that is already open before it
     * builds a new one.
     */
    private var paymentDialog: Dialog? = null
    /**
     * Set only by startStripePayment. While it is null, onActivityResult skips Stripe result
     * handling.
     */
    private var stripe: Stripe? = null

    /**
     * One-shot flag. updateLocations sets it before loading promos for a first booking or a pushed
     * code, and the next setPromotions applies the list automatically and then clears the flag,
     * instead of showing the picker.
     */
    private var fromFcmPromo: Boolean = false

    /**
     * The last list given to setPromotions. findPromoByCode searches it with !!, so it must be
     * stored before that call.
     */
    private var promotions: List<Promo>? = null

    /**
     * Choice in the payment sheet: 0 means the fee is paid by the recipient, 1 means it is paid by
     * the sender, and 2 means pay by you with the adapter's selection. -1 means nothing has been
     * chosen yet. The value survives between openings of the sheet.
     */
    private var paymentMethodIndex = -1

    @SuppressLint("InflateParams")
    private fun addPackageView(location: Place?, typeLocation: Int, packageInfo: ArrayList<HashMap<String, Any>>? = null, pos: Int? = null) {
        val moreItem = layoutInflater.inflate(R.layout.delivery_personal_info_item, null, false)
        // Only 0 and 1 have their own hint and icon. Every other value, including 3 for the second
        // recipient, falls to the recipient hint and destination icon.
        val iconRes = when (typeLocation) {
            0 -> {
                moreItem.findViewById<TextView>(ViewIds.tvAddress).hint = getString(R.string.enter_sender_detail)
                R.drawable.ic_pick
            }
            1 -> {
                moreItem.findViewById<TextView>(ViewIds.tvAddress).hint = getString(R.string.pickup_order_from)
                R.drawable.ic_super_helper
            }
            else -> {
                moreItem.findViewById<TextView>(ViewIds.tvAddress).hint = getString(R.string.enter_recipient_details)
                R.drawable.ic_des
            }
        }
        // The name line appears only when a name exists. With a phone too it reads "name | phone",
        // for example customerName "A" and customerPhone "123" give "A | 123"; without a phone it
        // shows the name alone.
        if (!location?.customerName.isNullOrEmpty()) {
            ViewUtils.show(moreItem.findViewById(ViewIds.tvName))
            moreItem.findViewById<TextView>(ViewIds.tvName).text =
                    when (location?.customerPhone.isNullOrEmpty()) {
                        true -> {
                            location?.customerName
                        }
                        else -> String.format("%s | %s", location?.customerName, location?.customerPhone)
                    }
        }
        ViewUtils.setOnClick(moreItem) {
            getViewModel()!!.requestLocationChange(DeliveryViewModel.ChangeLocation(location, typeLocation, packageInfo), 1)
        }
        // On the sender row with cash-on-pickup enabled, the first stop's selected items are
        // wrapped in a throwaway DeliveryAddress only to compute amountCOP. That amount is shown
        // with a COP tag.
        if (typeLocation == 0 && getViewModel()!!.cashOnPickUp) {
            val menuDataFirst = getViewModel()!!.menuDataPerStop[0]
            if (menuDataFirst != null) {
                val item = DeliveryInfo.DeliveryAddress().apply { this.menuData = DeliveryInfo.MenuData().apply { selectedItems = menuDataFirst } }
                val amountCOP = item.amountCOP
                ViewUtils.show(moreItem.findViewById(ViewIds.tvItemValueTitle))
                ViewUtils.show(moreItem.findViewById(ViewIds.tvItemValue))
                moreItem.findViewById<TextView>(ViewIds.tvItemValue).text = amountCOP
                val deliveryMode = moreItem.findViewById<TextView>(ViewIds.tvDeliveryMode)
                deliveryMode.apply {
                    ViewUtils.show(this)
                    background = ViewUtils.getDrawable(context, R.drawable.bg_tag_cop)
                    text = context.getString(R.string.cop)
                    setTextColor(ViewUtils.getColor(requireContext(), R.color.txt_cop))
                }
            }
        }
        // Rows that carry package data can show a COD amount and tag, a remove button and a
        // package-info link. A tap on the package-info link requests a location change in mode 2
        // rather than mode 1.
        if (packageInfo != null) {
            val item = DeliveryInfo.DeliveryAddress().apply { this.menuData = DeliveryInfo.MenuData().apply { selectedItems = packageInfo } }
            if (item.isCOD) {
                val amountCOD = item.amountCOD
                ViewUtils.show(moreItem.findViewById(ViewIds.tvItemValueTitle))
                ViewUtils.show(moreItem.findViewById(ViewIds.tvItemValue))
                moreItem.findViewById<TextView>(ViewIds.tvItemValue).text = amountCOD
                moreItem.findViewById<TextView>(ViewIds.tvDeliveryMode)?.apply {
                    ViewUtils.show(this)
                    background = ViewUtils.getDrawable(context, R.drawable.bg_tag_cod)
                    text = context.getString(R.string.cod)
                    setTextColor(ViewUtils.getColor(context, R.color.txt_cod))
                }
            }
            // Counts stops that have package data. For example, two non-null entries give 2, so
            // the remove button is shown; with one entry the button keeps its inflated visibility.
            val recipientCount = getViewModel()!!.menuDataPerStop.count { it != null }
            if (recipientCount > 1) {
                ViewUtils.show(moreItem.findViewById<ImageButton>(ViewIds.imv_close))
            }
            // The listener is attached even when the button is not shown. removeStop receives
            // typeLocation (2 or 3 for recipients), not an array index, and runs only when the
            // positive button is pressed.
            ViewUtils.setOnClick(moreItem.findViewById<ImageButton>(ViewIds.imv_close)) {
                activity?.apply {
                    val confirm = getString(R.string.confirm_remove_recipient)
                    ViewUtils.showConfirm(this, confirm, callback = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                getViewModel()!!.removeStop(typeLocation)
                            }
                        }
                    })
                }
            }
            ViewUtils.show(moreItem.findViewById<TextView>(ViewIds.tvPackageInfo))
            ViewUtils.setOnClick(moreItem.findViewById<TextView>(ViewIds.tvPackageInfo)) {
                getViewModel()!!.requestLocationChange(DeliveryViewModel.ChangeLocation(location, typeLocation, packageInfo), 2)
            }
        }
        moreItem.findViewById<ImageView>(ViewIds.imvAddress).setBackgroundResource(iconRes)
        // A null location gives null text, so the row falls back to the hint set above.
        moreItem.findViewById<TextView>(ViewIds.tvAddress).text = location?.shortAddressParts(getViewModel()!!.getShortAddressMode())
        when (pos) {
            null -> view?.findViewById<LinearLayout>(ViewIds.ll_container_info)?.addView(moreItem)
            else -> view?.findViewById<LinearLayout>(ViewIds.ll_container_info)?.addView(moreItem, pos)
        }
    }

    @SuppressLint("InflateParams")
    private fun showPromoDialog() {
        val context = activity ?: return
        val addPromoDialog = ViewUtils.createDialogBuilder(context)
        val dialogPromoView = layoutInflater.inflate(R.layout.promo_add_dialog, null)
        val edtPromoCode = dialogPromoView.findViewById<EditText>(R.id.edtPromoCode)
        val imvClear = dialogPromoView.findViewById<ImageButton>(R.id.imv_clear)
        val btnApply = dialogPromoView.findViewById<Button>(R.id.btnApply)
        val btnCancel = dialogPromoView.findViewById<Button>(R.id.btnCancel)
        addPromoDialog.setView(dialogPromoView)
        promoDialog = addPromoDialog.create()
        ViewUtils.addTextWatcher(edtPromoCode, object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Apply is enabled only for non-blank text, while the clear icon shows for any
            // non-empty text. For example, "  " shows the clear icon but leaves Apply disabled.
            // Before the first edit both keep their layout state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val enabled = !s.isNullOrBlank()
                btnApply.isEnabled = enabled
                imvClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        ViewUtils.setOnClick(btnApply) {
            getViewModel()!!.applyPromoCode(
                    edtPromoCode.text.toString(),
                    requireContext()
            )
        }
        ViewUtils.setOnClick(btnCancel) {
            // Cancel also hides the progress indicator that applyPromoCode may have left visible.
            hideProgress()
            promoDialog?.cancel()
        }
        ViewUtils.setOnClick(imvClear) { edtPromoCode.setText("") }
        showKeyboard(edtPromoCode)
        promoDialog?.show()
    }

    /**
     * The action "checkPromotionCode" marks the result of checkPromoCode: both promo dialogs close
     * and the promo is applied. Any other action means a code was added. It is then inserted into
     * the open sheet's list and selected, or, with no sheet, sent through setPromoCode. So a typed
     * code makes two round trips: apply, then check, then applyPromo.
     */
    private fun handlePromoResult(promo: Promo?, action: String?) {
        hideProgress()
        if ("checkPromotionCode" == action) {
            promoDialog?.cancel()
            promoBottomSheet?.cancel()
            applyPromo(promo)
        } else {
            if (promoBottomSheet?.isShowing == true) {
                promoDialog?.cancel()
                promoAdapter!!.add(promo)
                val found = promoAdapter!!.getPosition(promo)
                // Selects the new entry only when the adapter finds it; otherwise the current
                // selection stays.
                if (found != -1) {
                    promoAdapter!!.select(found)
                }
                activity?.let { ViewUtils.showMessageRes(it, R.string.add_promo_success, false) }
            } else {
                activity?.let { ViewUtils.showMessageRes(it, R.string.add_promo_success, false) }
                setPromoCode(promo)
            }
        }
    }

    /**
     * A non-null promo is only checked here, and the result comes back via promoCheckLiveData. A
     * null promo clears the view model's promo, recalculates the ETA and resets the label. Unlike
     * applyPromo, it leaves the trip view model's promo and the label icon as they are.
     */
    private fun setPromoCode(promo: Promo?, isFromPush: Boolean? = false) {
        if (promo != null) {
            getViewModel()!!.checkPromoCode(promo, requireContext(), isFromPush)
        } else {
            getViewModel()!!.promo = promo
            getViewModel()!!.callETA(requireContext())
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.setText(R.string.promo)
        }
    }

    /**
     * Compares the upper-cased code exactly with each loaded promotionCode, for example "save10"
     * becomes "SAVE10". A match is checked as coming from a push; with no match, the code is
     * submitted as a manual entry. Each loaded promo is assumed to have a code.
     */
    private fun findPromoByCode(code: String) {
        val found = CollectionUtils.toList(promotions!!.filter {
            it.promotionCode!! == code.uppercase(Locale.getDefault())
        })
        if (found.isNotEmpty()) {
            setPromoCode(found.first(), isFromPush = true)
        } else {
            getViewModel()!!.applyPromoCode(
                    code.uppercase(Locale.getDefault()),
                    requireContext()
            )
        }
    }

    /**
     * Returns null when the trip view model has no card list response; the elvis return leaves the
     * whole function.
     */
    private fun buildPaymentInfo(): CardInfo? {
        val tripViewModel = getViewModel()!!.tripViewModel
        return CardInfoMapper.toCardInfo(tripViewModel.cardListResponse ?: return null, getViewModel()!!.getCurrencyIso())
    }

    @SuppressLint("InflateParams")
    private fun setPromotions(promotions: List<Promo>?) {
        this.promotions = promotions
        if (fromFcmPromo) {
            val intent = requireActivity().intent
            val promoFromPush = intent.getStringExtra("PromoFromFCMDelivery")
            // Matches "referral" regardless of case. A promo with no customer type gives a null
            // receiver, for which equals returns false, so it is skipped.
            val promoReferral = CollectionUtils.toList(promotions!!.filter {
                it.promoCustomerType
                        ?.lowercase(Locale.US)
                        .equals("referral")
            })
            if (promoReferral.isNotEmpty()) {
                setPromoCode(promoReferral.first(), true)
                // The service type is reset from the referral promo's customer type after the
                // promo check has started.
                getViewModel()!!.resetServiceType(promoReferral.first().promoCustomerType)
            } else if (promoFromPush.isNullOrEmpty()) {
                getViewModel()!!.callETA(requireContext())
            } else {
                findPromoByCode(promoFromPush)
            }
            // Cleared here so that the next promo list load, such as a tap that opens the picker,
            // shows the sheet normally.
            fromFcmPromo = false
            return
        }
        if (promotions.isNullOrEmpty()) {
            showPromoDialog()
            return
        }
        val promos = CollectionUtils.toList(promotions)
        val promo = getViewModel()!!.activePromo
        // indexOf relies on Promo equality to mark the active promo. -1 means none is
        // selected, and then the remove (cancel) button is hidden.
        val indexSelected = if (promo != null) promos.indexOf(promo) else -1
        // The selected index is set before the items are added. The adapter then marks the active
        // promo, or nothing when the index is -1.
        promoAdapter = PromoAdapter(requireContext(), getViewModel()!!.getCurrencyIso()).apply {
            select(indexSelected)
            addAll(promos)
        }
        promoBottomSheet = ViewUtils.createBottomSheet(requireContext())
        val view = layoutInflater.inflate(R.layout.promo_dialog, null)

        val listPromo = view.findViewById<ListView>(R.id.lvPromo)
        val addPromo = view.findViewById<View>(R.id.add_promo)
        val btnApply = view.findViewById<View>(R.id.btnApply)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        listPromo.setOnItemClickListener { _, _, position, _ ->
            promoAdapter?.select(position)
            promoAdapter?.notifyDataSetChanged()
        }
        listPromo.adapter = promoAdapter

        ViewUtils.setOnClick(addPromo) { showPromoDialog() }
        // Apply with nothing selected passes null to setPromoCode, which removes the current
        // promo.
        ViewUtils.setOnClick(btnApply) {
            val selectedPromo = promoAdapter?.selected
            setPromoCode(selectedPromo)
        }
        ViewUtils.setOnClick(btnCancel) {
            hideProgress()
            // Cancel in the sheet removes the promo completely, through applyPromo(null).
            applyPromo(null)
            promoBottomSheet?.cancel()
        }
        if (indexSelected == -1) {
            ViewUtils.hide(btnCancel)
        } else {
            ViewUtils.show(btnCancel)
        }
        promoBottomSheet?.setContentView(view)
        promoBottomSheet?.show()
        // The content view gets its parent only after setContentView. The parent's
        // CoordinatorLayout params hold the BottomSheetBehavior, and setting it to STATE_EXPANDED
        // opens the whole list instead of the peek height.
        var bottomSheetBehavior: CoordinatorLayout.Behavior<*>? = null
        val param = (view.parent as View?)?.layoutParams as CoordinatorLayout.LayoutParams?
        if (param != null) {
            bottomSheetBehavior = param.behavior
        }
        if (bottomSheetBehavior != null && bottomSheetBehavior is BottomSheetBehavior<*>) {
            (bottomSheetBehavior).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    @SuppressLint("InflateParams")
    private fun handlePaymentResult(result: PaymentResult) {
        getViewModel()!!.hideLoading()
        val context = activity ?: return
        when (result.returnCode) {
            113 -> {
                val clientSecret = result.response?.clientSecret
                if (!clientSecret.isNullOrEmpty()) {
                    startStripePayment(clientSecret)
                }
            }
            200 -> {
                val url = result.response?.url
                if (!url.isNullOrEmpty()) {
                    getViewModel()!!.startBookStatusPolling(false)
                    MessageUtils.openUrl(context, url)
                }
            }
            else -> {
                val message = result.message
                var errorMessage = getString(ErrorCode.getErrorCode(result.returnCode, 1))

                if (!message.isNullOrEmpty()) {
                    errorMessage = String.format("%s [%s]", errorMessage, message)
                }
                ViewUtils.showMessage(context, errorMessage, false)
            }
        }
    }

    /**
     * Uses publicKeyQUp in the legacy flow and publicKey otherwise; an empty key shows error 415
     * and stops. The client is built from the key stored by PaymentConfiguration and kept in the
     * stripe field, so onActivityResult can process the confirmation result.
     */
    private fun startStripePayment(clientSecret: String) {
        val keyInfo = getViewModel()!!.tripViewModel.keyInfo ?: return
        val publishKey =
                when (getViewModel()!!.isLegacyFlow()) {
                    true -> keyInfo.publicKeyQUp
                    false -> keyInfo.publicKey
                }
        if (publishKey.isNullOrEmpty()) {
            showErrorMessage(getString(R.string.error_415))
            return
        }
        PaymentConfiguration.init(requireActivity(), publishKey)
        Stripe.appInfo
        stripe = Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
        StripeHelper.confirmPayment(this, stripe!!, clientSecret)
    }

    @SuppressLint("InflateParams")
    private fun showEtaFare(data: EtaResponse?) {
        ViewUtils.show(view!!.findViewById<View>(ViewIds.container_eta))
        val response = data?.response
        if (response == null) {
            view?.findViewById<TextView>(ViewIds.tv_fare)?.setText(R.string.not_available)
            return
        }
        // Formats the fare with the currency ISO from the same response.
        view?.findViewById<TextView>(ViewIds.tv_fare)?.text = CurrencyFormatter.format(response.currencyISO, response.etaFare)
        ViewUtils.setOnClick(view!!.findViewById<View>(ViewIds.imv_expand)) { getViewModel()!!.showLocationPicker() }
    }

    @SuppressLint("InflateParams")
    private fun setupVehicleTabs(tripDetails: TripDetails?) {
        if (tripDetails == null) return
        val vehicleNears = tripDetails.getVehicleType(TripDetails.PricingMode.DELIVERY)
        if (vehicleNears.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        ViewUtils.show(view!!.findViewById<View>(ViewIds.tab_delivery))
        view?.findViewById<HorizontalScrollView>(ViewIds.tab_delivery)?.removeAllViews()
        val vm = getViewModel()!!
        val tabs = VehicleTabView(requireActivity()).apply {
            setListener { type ->
                view?.findViewById<LinearLayout>(ViewIds.ll_container_info)?.removeAllViews()
                selectVehicleType(type, true)
            }
            orientation = LinearLayout.HORIZONTAL
            bind(vehicleNears, vm)
        }
        view?.findViewById<HorizontalScrollView>(ViewIds.tab_delivery)?.addView(tabs)

        // First choice is the view model's current service type. Otherwise it is the first
        // vehicle, or that vehicle's first child when it groups several, and that fallback counts
        // as a default selection.
        var carType = getViewModel()!!.serviceType?.let { tripDetails.getVehicleNearByType(it) }
        var isDefaultVehicle = false
        if (carType == null) {
            carType = vehicleNears[0]
            if (carType.isMulti) carType = carType.child!![0]
            isDefaultVehicle = true
        }
        // A "ServiceTypeFCM" extra overrides the choice only when it matches a top-level vehicle's
        // typeAffiliateId. Only then is the tab strip moved to it.
        val vehicleType = requireActivity().intent.getStringExtra("ServiceTypeFCM").orEmpty()
        if (vehicleType.isEmpty()) {
            selectVehicleType(carType, isDefaultVehicle)
        } else {
            val fcmVehicle = vehicleNears.find { it.typeAffiliateId == vehicleType }
            if (fcmVehicle == null) {
                // When the pushed type is not found, the fallback vehicle is selected with false,
                // so the stop data is not reset even if that vehicle was a default.
                selectVehicleType(carType, false)
            } else {
                selectVehicleType(fcmVehicle, true)
                tabs.setCarType(fcmVehicle)
            }
        }
    }

    /**
     * Writes the rider's name and phone onto the trip view model's sender object and makes it the
     * pickup, even when the sender is null. It also seeds the first recipient from defaultStop. It
     * must run before setupVehicleTabs, whose rows read these values.
     */
    private fun prepareCustomerInfo() {
        val vm = getViewModel()!!
        val sender = vm.tripViewModel.sender
        if (sender != null) {
            val user = vm.getUserInfo()
            if (user != null) {
                // The rider's name and phone overwrite whatever the stored sender had.
                sender.customerName = user.firstName
                sender.customerPhone = user.phoneFormat?.full
            }
        }
        vm.pickupLocation = sender

        val listStops = vm.recipientStops
        listStops[0] = vm.tripViewModel.defaultStop
    }

    /**
     * The gateway comes from the saved credit card and defaults to "Stripe" when there is none.
     * Only Stripe needs a publish key; other gateways go straight to the add-card screen. A
     * RESULT_OK from that screen reopens the payment sheet.
     */
    private fun openAddCard() {
        val vm = getViewModel()!!
        val keyInfo = vm.tripViewModel.keyInfo ?: return
        val creditCard = vm.findCard("credit")
        val gateway = if (creditCard != null) creditCard.gateway else "Stripe"
        if ("Stripe" == gateway) {
            val publishKey = if (vm.isLegacyFlow()) keyInfo.publicKeyQUp else keyInfo.publicKey
            if (publishKey.isNullOrEmpty()) {
                activity?.let { ViewUtils.showErrorRes(it, R.string.error_415, false) }
                return
            }
        }
        val addCardRequest = AddCardRequest(keyInfo, vm.isLegacyFlow())
        startActivityForResult(AddCardActivity.createIntent(requireContext(), addCardRequest), CardFragment.REQUEST_ADD_CARD)
    }

    /**
     * Called for error code 7. With a pending booking, it opens the payment sheet instead. Outside
     * the legacy flow, having no saved cards ends the method without opening the add-card screen.
     */
    private fun handleCardRequired(tripViewModel: TripViewModel) {
        val vm = getViewModel()!!
        if (vm.hasPendingBooking) {
            showPaymentDialog()
            return
        }
        val keyInfo = tripViewModel.keyInfo ?: return
        val creditCard = vm.findCard("credit")
        val gateway = if (creditCard != null) creditCard.gateway else "Stripe"
        if ("Stripe" == gateway) {
            val publishKey = if (vm.isLegacyFlow()) keyInfo.publicKeyQUp else keyInfo.publicKey
            if (publishKey.isNullOrEmpty()) {
                val activity = requireActivity()
                ViewUtils.showErrorRes(activity, R.string.error_415, false)
                return
            }
        }
        if (!vm.isLegacyFlow() && !vm.hasSavedCards())
            return
        val addCardRequest = AddCardRequest(keyInfo, vm.isLegacyFlow())
        startActivityForResult(AddCardActivity.createIntent(requireContext(), addCardRequest), CardFragment.REQUEST_ADD_CARD)
    }

    @Subscribe
    fun onEventReceived(event: OrderEvent) {
        getViewModel()!!.handleOrderResponse(requireContext(), event)
    }

    @SuppressLint("InflateParams")
    private fun showPickupTimePicker() {
        val vm = getViewModel()!!
        val tripViewModel = vm.tripViewModel
        val trips = tripViewModel.getTripDetailsLiveData().value ?: return
        val dialog = ViewUtils.createBottomSheet(requireContext())
        val dateTimeView = layoutInflater.inflate(R.layout.dialog_date_time_picker, null)

        val datePicker = dateTimeView.findViewById<DatePicker>(R.id.datePicker)
        val timePicker = dateTimeView.findViewById<TimePicker>(R.id.timePicker)
        timePicker.setIs24HourView(vm.is24Hour())
        val c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        var hour = c.get(Calendar.HOUR_OF_DAY)
        var minute = c.get(Calendar.MINUTE)

        if (tripViewModel.getScheduledDate() != null) {
            c.time = tripViewModel.getScheduledDate()!!
            year = c.get(Calendar.YEAR)
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DAY_OF_MONTH)
            hour = c.get(Calendar.HOUR_OF_DAY)
            minute = c.get(Calendar.MINUTE)
        }
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        datePicker.init(
                year,
                month,
                day,
                DateChangeListener
        )
        // The booking limit in days comes from getLastFetchTime, or from maximumBookAhead for
        // cross-zone trips.
        val lastFetchTime =
                if (!trips.crossZone) {
                    vm.getLastFetchTime()
                } else {
                    trips.maximumBookAhead.toLong()
                }
        // Converts days to milliseconds in Long arithmetic, for example 7 × 24 × 3600 × 1000 =
        // 604,800,000 ms after now. A value of 0 leaves the date picker without a maximum.
        val time = (lastFetchTime * 24 * 3600 * 1000)
        if (time != 0L) {
            datePicker.maxDate = Date().time + time
        }
        val btnYes = dateTimeView.findViewById<Button>(R.id.btnYes)
        ViewUtils.setOnClick(
                btnYes,
                PickupTimeConfirmListener(
                        c,
                        datePicker,
                        timePicker,
                        this,
                        dialog
                )
        )
        val btnNo = dateTimeView.findViewById<Button>(R.id.btnNo)
        // The ASAP button is hidden in LATER mode. In other modes it is hidden only when the mode
        // is HOURLY and no vehicle of that mode has bNb set.
        btnNo.visibility = if(tripViewModel.pricingMode == TripDetails.PricingMode.LATER) {
            View.GONE
        }else {
            if(trips.getVehicleByType(tripViewModel.pricingMode).any{it.bNb} || tripViewModel.pricingMode != TripDetails.PricingMode.HOURLY) View.VISIBLE else View.GONE
        }
        btnNo.setText(R.string.asap_full)
        ViewUtils.setOnClick(btnNo) {
            // ASAP clears the pickup date, so showPickupTime shows the "today ASAP" text.
            getViewModel()!!.pickupDate = null
            showPickupTime()
            dialog.cancel()
        }
        dialog.setContentView(dateTimeView)
        dialog.show()
        // Expands the sheet fully, in the same way as the promo sheet, once the content view has
        // its parent.
        var bottomSheetBehavior: CoordinatorLayout.Behavior<*>? = null
        val param = (dateTimeView.parent as View?)?.layoutParams as CoordinatorLayout.LayoutParams?
        if (param != null) {
            bottomSheetBehavior = param.behavior
        }
        if (bottomSheetBehavior != null && bottomSheetBehavior is BottomSheetBehavior<*>) {
            (bottomSheetBehavior).setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * For 0 or 1, exactly one cash row gets a tick and the adapter selection is cleared to -1. For
     * 2, both ticks are cleared and the first card is selected when the list is not empty. Any
     * other value, including -1, changes nothing.
     */
    private fun updateFeeSelection(tvFeeByRecipient: TextView, tvFeeBySender: TextView, paymentMethodAdapter: PaymentMethodAdapter, btnApply: View) {
        when (paymentMethodIndex) {
            0 -> {
                //select fee by recipient
                tvFeeByRecipient.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0)
                tvFeeBySender.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                paymentMethodAdapter.selectedPosition = -1
            }
            1 -> {
                //select fee by sender
                tvFeeByRecipient.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tvFeeBySender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0)
                paymentMethodAdapter.selectedPosition = -1
            }
            2 -> {
                //select pay by you
                if (!paymentMethodAdapter.isEmpty) {
                    paymentMethodAdapter.selectedPosition = 0
                }
                tvFeeBySender.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tvFeeByRecipient.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showPaymentDialog() {
        val vm = getViewModel()!!

        paymentDialog?.cancel()
        val dialog = ViewUtils.createBottomSheet(requireContext())
        val dialogView = layoutInflater.inflate(R.layout.list_methods_delivery_dialog, null)
        val tvFeeByRecipient = dialogView.findViewById<TextView>(R.id.tvFeeByRecipient)
        val tvFeeBySender = dialogView.findViewById<TextView>(R.id.tvFeeBySender)
        tvFeeBySender.text =
                HtmlCompat.fromHtml(getString(R.string.fee_by_sender), HtmlCompat.FROM_HTML_MODE_COMPACT)
        tvFeeByRecipient.text =
                HtmlCompat.fromHtml(getString(R.string.fee_by_recipient), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val tvFeeByYou = dialogView.findViewById<TextView>(R.id.tvFeeByYou)
        val line1 = dialogView.findViewById<View>(R.id.view1)
        val line2 = dialogView.findViewById<View>(R.id.view2)
        val line3 = dialogView.findViewById<View>(R.id.view3)
        val btnApply = dialogView.findViewById<View>(R.id.btnApply)
        val tvAddCard = dialogView.findViewById<View>(R.id.tvAddCard)
        val cashCard = vm.findCard("cash")
        val feeOptions = arrayListOf(0, 6, 20, 21, 7)

        if (vm.isShopForYou && cashCard != null) {
            feeOptions.add(2)
        }
        val availableCards = ArrayList(vm.getAvailableCards())
        PaymentCard.filterCards(false, availableCards, feeOptions)

        val adapter = PaymentMethodAdapter(requireActivity(), vm.isCustomizeWallet()).apply {
            clear()
            addAll(availableCards)
            setCardInfo(buildPaymentInfo())
        }

        val selectCard = vm.selectedCard
        // When the saved card is in the filtered list, its row is selected. Otherwise the cash
        // choice is preset: a "cashBySender" card gives 1 and anything else, including no card,
        // gives 0 (fee by recipient).
        if (selectCard != null && availableCards.indexOf(selectCard) != -1) {
            adapter.selectedPosition = availableCards.indexOf(selectCard)
        } else {
            paymentMethodIndex = if ("cashBySender" == selectCard?.cardType) 1 else 0
            updateFeeSelection(tvFeeByRecipient, tvFeeBySender, adapter, btnApply)
        }
        // The cash rows and separators appear only when a cash card exists and shop-for-you is
        // off. The "pay by you" row is hidden when there are no cards or when the only card is of
        // type CARD.
        if (cashCard != null) {
            if (!vm.isShopForYou) {
                ViewUtils.show(tvFeeBySender)
                ViewUtils.show(tvFeeByRecipient)
                ViewUtils.show(line1)
                ViewUtils.show(line2)
                ViewUtils.show(line3)
                if (availableCards.isEmpty() || (availableCards.size == 1 && availableCards[0].paymentType == PaymentPresenter.CARD)) {
                    ViewUtils.hide(tvFeeByYou)
                } else {
                    ViewUtils.show(tvFeeByYou)
                }
            }
        }
        ViewUtils.setOnClick(tvFeeByRecipient) {
            paymentMethodIndex = 0
            updateFeeSelection(tvFeeByRecipient, tvFeeBySender, adapter, btnApply)
            tvFeeByYou.isEnabled = true
        }
        ViewUtils.setOnClick(tvFeeBySender) {
            paymentMethodIndex = 1
            updateFeeSelection(tvFeeByRecipient, tvFeeBySender, adapter, btnApply)
            tvFeeByYou.isEnabled = true
        }
        ViewUtils.setOnClick(tvFeeByYou) {
            paymentMethodIndex = 2
            updateFeeSelection(tvFeeByRecipient, tvFeeBySender, adapter, btnApply)
            // The pay-by-you row is disabled while it is the active choice; the cash rows enable
            // it again.
            tvFeeByYou.isEnabled = false
        }
        if (getViewModel()!!.hasSavedCards()) {
            ViewUtils.show(tvAddCard)
        }

        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel)
        // Apply starts enabled when the adapter has a selection or a cash choice is set.
        btnApply.isEnabled = adapter.selected != null || paymentMethodIndex != -1
        ViewUtils.setOnClick(btnApply) {
            val selectedCard =
                    when (paymentMethodIndex) {
                        0 -> getViewModel()!!.createCashByRecipientCard()
                        1 -> getViewModel()!!.createCashBySenderCard()
                        else -> adapter.selected
                    }
            // A null card, such as pay-by-you with an empty list, keeps the sheet open.
            if (selectedCard == null) return@setOnClick
            showPaymentMethod(selectedCard, view?.findViewById(ViewIds.tv_payment_method))
            // The label is updated before the view model receives the card; showPaymentMethod also
            // stores it as selectedCard.
            getViewModel()!!.selectCard(selectedCard)
            dialog.cancel()
        }
        ViewUtils.setOnClick(btnCancel, CancelDialogListener(dialog))
        ViewUtils.setOnClick(tvAddCard) { openAddCard() }
        val methodsListView = dialogView.findViewById<ListView>(R.id.lvPaymentMethods)
        methodsListView.onItemClickListener =
                PaymentMethodItemClickListener(
                        adapter,
                        btnApply,
                        this,
                        tvFeeBySender,
                        tvFeeByRecipient,
                        tvFeeByYou
                )
        methodsListView.adapter = adapter

        dialog.setContentView(dialogView)
        // Outside taps and back presses cannot close the sheet; only Cancel or a successful Apply
        // do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnShowListener(PaymentDialogShowListener(dialogView))
        dialog.show()
        paymentDialog = dialog
    }

    private fun showErrorMessage(message: String) {
        activity?.let { ViewUtils.showMessage(it, message, false) }
    }

    /**
     * A null result does nothing. Reload and book-update events, with updateStatus set to -6, are
     * posted before navigating. A server warning replaces the local success message when one is
     * configured. The detail screen opens with a cleared task, and this activity finishes.
     */
    @SuppressLint("InflateParams")
    private fun onOrderCreated(result: OrderResult?) {
        val createResponse = result ?: return
        val book = createResponse.book
        getEventBus().post(ReloadEvent(true))
        book.updateStatus = -6
        getEventBus().post(BookUpdateEvent(book))
        if (!showServerWarning("your_order_create_success")) {
            activity?.let { ViewUtils.showMessageRes(it, createResponse.messageRes, false) }
        }
        val intent = Intent(activity, MyBookDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("bookId", book.bookId)
        activity?.startActivity(intent)
        activity?.finish()
    }

    /**
     * Applies one change to the stop arrays, then redraws every row from scratch: pickup, then
     * merchants, then recipients. typeLocation 0 sets the pickup, 1 sets the first merchant, 2
     * sets the first recipient and 3 sets the second recipient.
     */
    private fun updateLocations(changeLocation: DeliveryViewModel.ChangeLocation) {
        val vm = getViewModel()!!
        view?.findViewById<LinearLayout>(ViewIds.ll_container_info)?.removeAllViews()
        when (changeLocation.typeLocation) {
            0 -> {
                vm.pickupLocation = changeLocation.location
            }
            1 -> {
                vm.merchantStops[0] = changeLocation.location
                vm.menuDataPerStop[0] = changeLocation.packageInfo
                // With cash-on-pickup, an empty pickup takes the first recipient; without it, the
                // pickup is cleared.
                if (vm.cashOnPickUp) {
                    if (vm.pickupLocation == null) {
                        vm.pickupLocation = vm.recipientStops[0]
                    }
                } else {
                    vm.pickupLocation = null
                }
            }
            2 -> {
                vm.recipientStops[0] = changeLocation.location
                if (!vm.isShopForYou) {
                    vm.menuDataPerStop[0] = changeLocation.packageInfo
                }
                // Removing the first recipient shifts the second one up. For example, recipients
                // [A, B] with A removed become [B, null], and their package data moves the same
                // way.
                if (vm.recipientStops[0] == null) {
                    vm.recipientStops[0] = vm.recipientStops[1]
                    vm.menuDataPerStop[0] = vm.menuDataPerStop[1]
                    vm.recipientStops[1] = null
                    vm.menuDataPerStop[1] = null
                }
                // Outside shop-for-you, the add-recipient views stay visible while at most one
                // stop has package data. In shop-for-you they are always hidden.
                val multiRecipient =
                        if (!vm.isShopForYou) {
                            val count = vm.menuDataPerStop.count { it != null }
                            count <= 1
                        } else {
                            false
                        }
                toggleRecipientViews(multiRecipient)
            }
            3 -> {
                vm.recipientStops[1] = changeLocation.location
                vm.menuDataPerStop[1] = changeLocation.packageInfo
                // Adding a second recipient removes any promo. With two stops holding package
                // data, the promo button and the add-recipient views are hidden.
                applyPromo(null)
                val recipientCount = vm.menuDataPerStop.count { it != null }
                if (recipientCount > 1) {
                    ViewUtils.hide(view!!.findViewById(ViewIds.tv_promo_code))
                    toggleRecipientViews(false)
                } else {
                    ViewUtils.show(view!!.findViewById(ViewIds.tv_promo_code))
                    toggleRecipientViews(true)
                }
            }
        }
        if (vm.pickupLocation != null)
            addPackageView(vm.pickupLocation, 0)
        var hasAddress = false
        // Merchant rows get package data only in shop-for-you mode, and recipient rows only
        // outside it, so package details appear on one side only.
        vm.merchantStops.forEachIndexed { index, location ->
            if (location != null) {
                hasAddress = true
                val menuData =
                        when (vm.isShopForYou) {
                            true -> vm.menuDataPerStop[index]
                            false -> null
                        }
                addPackageView(location, 1, menuData)
            }
        }
        // When that side has no stop, an empty placeholder row is added so the user can tap to
        // enter one.
        if (!hasAddress) {
            if (vm.isShopForYou) addPackageView(null, 1)
        }
        hasAddress = false
        vm.recipientStops.forEachIndexed { index, location ->
            if (location != null) {
                hasAddress = true
                val menuData =
                        when (vm.isShopForYou) {
                            true -> null
                            false -> vm.menuDataPerStop[index]
                        }
                // Recipients are given index + 2, so the second recipient row is typeLocation 3
                // and its edits return to case 3 above.
                addPackageView(location, index + 2, menuData)
            }
        }
        if (!hasAddress) {
            if (!vm.isShopForYou) addPackageView(null, 2)
        }

        // Prices refresh only once some stop has package data. A first booking or a push-launched
        // screen loads promos in automatic mode. The extra is read again on each update and never
        // removed, so every such update reloads promos; other cases fetch the ETA directly.
        val hasItem = vm.menuDataPerStop.any { it != null }
        if(hasItem) {
            val promoFromPush = requireActivity().intent.getStringExtra("PromoFromFCMDelivery").orEmpty()
            if(vm.isFirstBooking() || promoFromPush.isNotEmpty()){
                fromFcmPromo = true
                vm.loadPromoList(true, context)
            }else{
                vm.callETA(requireContext())
            }
        }
    }

    private fun toggleRecipientViews(visible: Boolean) {
        if (visible) {
            ViewUtils.show(view!!.findViewById(ViewIds.v_container_info))
            ViewUtils.show(view!!.findViewById(ViewIds.add_recipient))
        } else {
            ViewUtils.hide(view!!.findViewById(ViewIds.v_container_info))
            ViewUtils.hide(view!!.findViewById(ViewIds.add_recipient))
        }
    }

    /**
     * A default selection resets cash-on-pickup, the COD flags, the service type, the second
     * recipient and all package data. The method only appends rows, so callers clear
     * ll_container_info first.
     */
    private fun selectVehicleType(type: NearbyVehicle, isDefaultVehicle: Boolean) {
        val vm = getViewModel()!!

        if (isDefaultVehicle) {
            vm.cashOnPickUp = false
            ViewUtils.clearAll(vm.cashOnDeliveryFlags)
            vm.serviceType = type.vehicleType
            vm.recipientStops[1] = null
            ViewUtils.clearAll(vm.menuDataPerStop)
        }

        val isSuperHelper = vm.isShopForYou
        vm.isShopForYou = type.superHelper

        showPickupTime()

        val promo = vm.activePromo
        if (promo != null)
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.text = promo.promotionCode
        else
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.setText(R.string.promo)

        val selectedPaymentCard = vm.selectDefaultCard()
        showPaymentMethod(selectedPaymentCard, view?.findViewById(ViewIds.tv_payment_method))

        // When the shop-for-you mode flips, the pickup and the first recipient swap places.
        // Switching to shop-for-you then drops the pickup, and switching away clears the recipient
        // stops.
        if (isSuperHelper != vm.isShopForYou) {
            val pickupLocation = vm.pickupLocation
            val firstStop = vm.recipientStops[0]

            vm.pickupLocation = firstStop
            vm.recipientStops[0] = pickupLocation

            if (vm.isShopForYou)
                vm.pickupLocation = null
            else
                ViewUtils.clearAll(vm.recipientStops)
        }

        // Shop-for-you shows a merchant row (type 1) built from the pickup and a recipient row.
        // Otherwise merchant and recipient stops are cleared, and a sender row and an empty
        // recipient row are shown.
        if (type.superHelper) {
            addPackageView(vm.pickupLocation, 1)
            addPackageView(vm.recipientStops[0], 2)
        } else {
            ViewUtils.clearAll(vm.merchantStops)
            ViewUtils.clearAll(vm.recipientStops)

            addPackageView(vm.pickupLocation, 0)
            addPackageView(vm.recipientStops[0], 2)
        }

        toggleRecipientViews(false)
    }

    /**
     * Whenever a Stripe client exists, the result is offered to it first. A pair whose first value
     * is 0 resumes polling with the default argument; otherwise a non-empty message is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stripe?.let {
            StripeHelper.handleResult(it, requestCode, data) {
                if (it.first == 0) {
                    getViewModel()?.startBookStatusPolling()
                } else if (!it.second.isNullOrEmpty()) {
                    activity?.let { context ->
                        ViewUtils.showMessage(
                                context,
                                it.second!!,
                                true
                        )
                    }
                }
            }
        }
        // After the add-card request a new card reopens the payment sheet. 102 resumes
        // polling without the default argument. 33 is the promo screen.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                102 -> {
                    getViewModel()?.startBookStatusPolling(false)
                }
                CardFragment.REQUEST_ADD_CARD -> showPaymentDialog()
                // The promo screen's choice (none: the promo is taken off) goes to this screen's subscribers.
                33 -> getEventBus().post(data?.getSerializableExtra("promo") as? Promo ?: ResetPromoEvent())
            }
        }
    }

    /**
     * The card is stored in the view model even when no label view exists, so the selection
     * persists without a visible view.
     */
    private fun showPaymentMethod(card: PaymentCard?, tv: com.qupworld.lib.ui.TextView?) {
        val vm = getViewModel()!!
        vm.selectedCard = card
        tv ?: return
        val isWalletTab = vm.isCustomizeWallet()
        PaymentCard.bindCard(card, tv, isWalletTab, vm.getLocale())
    }

    /**
     * A null pickup date shows "today ASAP"; otherwise the date is formatted in 12- or 24-hour
     * style to match the view model.
     */
    private fun showPickupTime() {
        val vm = getViewModel()!!
        val pickupDate = vm.pickupDate
        val displayText = if (pickupDate != null) {
            DateFormatter.format(pickupDate, vm.is24Hour())
        } else {
            getString(R.string.today_asap)
        }
        view?.findViewById<TextView>(ViewIds.tv_pickup_time)?.text = displayText
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop with the view. Location changes are
     * applied only while locationStepLiveData is 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = getViewModel()!!
        vm.changeLocationLiveData.observe(viewLifecycleOwner) { changeLocation ->
            if (getViewModel()!!.locationStepLiveData.value == 0) {
                updateLocations(changeLocation)
            }
        }
        vm.etaLiveData.observe(viewLifecycleOwner) { etaResponse ->
            showEtaFare(etaResponse)
        }
        vm.errorMessageLiveData.observe(viewLifecycleOwner) {
            activity?.let { ctx ->
                ViewUtils.showMessage(ctx, it, false)
            }
        }
        // Failures are dispatched by runtime type. A String is shown, an Int goes to
        // handleErrorCode, a StringPair starts Stripe with its first value or otherwise alerts its
        // second, and a PaymentResult goes to handlePaymentResult.
        vm.failureLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is String -> {
                    showErrorMessage(it)
                }
                is Int -> {
                    handleErrorCode(it)
                }
                is PaymentEvents.StringPair -> {
                    when {
                        !it.first.isNullOrEmpty() -> {
                            startStripePayment(it.first!!)
                        }
                        !it.second.isNullOrEmpty() -> {
                            MessageUtils.showAlert(
                                    requireActivity(),
                                    it.second
                            )
                        }
                    }
                }
                is PaymentResult -> {
                    handlePaymentResult(it)
                }
            }
        }
        vm.orderCreatedLiveData.observe(viewLifecycleOwner) {
            onOrderCreated(it)
        }
        vm.promoListLiveData.observe(viewLifecycleOwner) {
            setPromotions(it.list)
        }
        vm.promoCheckLiveData.observe(viewLifecycleOwner) {
            // The pair holds the action first and the promo second, and they are passed to
            // handlePromoResult in reverse order.
            it?.let { result ->
                handlePromoResult(result.second, result.first)
            }
        }
        prepareCustomerInfo()
        // setup vehicles
        setupVehicleTabs(getViewModel()!!.tripViewModel.getTripDetailsLiveData().value)

        // Add recipient requests typeLocation 3 with no location, which updateLocations stores as
        // the second recipient.
        ViewUtils.setOnClick(view.findViewById<View>(ViewIds.add_recipient)) { getViewModel()!!.requestLocationChange(DeliveryViewModel.ChangeLocation(null, 3, null), 1) }
        // The btn_cancel view is relabelled and wired as the place-order button.
        view.findViewById<Button>(ViewIds.btn_cancel).setText(R.string.place_order)
        ViewUtils.setOnClick(view.findViewById<View>(ViewIds.btn_cancel)) { getViewModel()!!.makeOrder(requireContext()) }
        // payment
        val paymentMethod = view.findViewById<View>(ViewIds.tv_payment_method)
        ViewUtils.setOnClick(paymentMethod) { showPaymentDialog() }
        // promo
        ViewUtils.setOnClick(view.findViewById<View>(ViewIds.tv_promo_code)) {
            // The promo screen gets the view model's params as a string, the sender address and
            // the selected card. Its result returns under request code 33.
            val params = getViewModel()!!.getParams().toString()
            val address = getViewModel()!!.tripViewModel.sender?.address
            val selectedCard = getViewModel()!!.selectedCard
            val mode = "new_book"
            startActivityForResult(
                    PromoActivity.createIntent(
                            requireActivity(),
                            PromoRequest(
                                    mode,
                                    params,
                                    address,
                                    selectedCard
                            )
                    ),
                    33
            )
        }
        // pickup time
        val pickupTime = view.findViewById<View>(ViewIds.tv_pickup_time)
        ViewUtils.setOnClick(pickupTime) { showPickupTimePicker() }
    }

    /**
     * Sets the promo on both the trip view model and the view model, then recalculates the ETA. A
     * promo shows its code with a check icon; null restores the default label and removes the
     * icon.
     */
    private fun applyPromo(promo: Promo?) {
        getViewModel()!!.tripViewModel.setPromo(promo)
        getViewModel()!!.promo = promo
        getViewModel()!!.callETA(requireContext())
        if (promo != null) {
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.text = promo.promotionCode
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_round, 0, 0, 0)
        } else {
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.setText(R.string.promo)
            view?.findViewById<TextView>(ViewIds.tv_promo_code)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * A server-configured warning takes priority, and the local alert shows only when none exists.
     */
    private fun showNoRateError() {
        if (!showServerWarning("error_book_with_no_rate")) {
            activity?.let { ViewUtils.showAlertRes(it, R.string.error_book_with_no_rate) }
        }
    }

    /**
     * Known codes get specific handling. Code 11 becomes a synthetic result with returnCode 519
     * and no message, so it reaches handlePaymentResult's generic branch. Any other code is used
     * as a string resource id. getString throws Resources.NotFoundException for unknown ids, and
     * that exception is swallowed, so nothing is shown.
     */
    private fun handleErrorCode(errorCode: Int) {
        when (errorCode) {
            7 -> {
                if (!showServerWarning("error_required_credit_card")) {
                    showErrorMessage(getString(R.string.error_required_credit_card))
                }
                // After the message, code 7 continues into the card flow: the payment sheet or the
                // add-card screen.
                handleCardRequired(getViewModel()!!.tripViewModel)
            }
            6 -> {
                showNoRateError()
            }
            11 -> {
                val result = PaymentResult()
                result.returnCode = 519
                handlePaymentResult(result)
            }
            21 -> {
                activity?.let { ViewUtils.showMessage(it, getString(R.string.error_address_delivery_no_service), false) }
            }
            12 -> {
                val vm = getViewModel()!!
                // Code 12 fetches outstanding receipts and shows a prompt only when the list is
                // non-empty. It uses the server warning when one exists, or otherwise a local
                // confirm naming the app, with Cancel and Pay now.
                vm.getOutstandingReceipts().observe(viewLifecycleOwner) {
                    if (it?.response?.listBooking.isNullOrEmpty()) return@observe
                    val appName = getString(R.string.app_name)
                    val vm = getViewModel()!!
                    val warning =
                            vm.getWarning("warning_outstading_payment")
                    if (warning != null) {
                        val message =
                                MessageUtils.formatMessage(
                                        warning.message,
                                        null,
                                        vm.getLanguage(),
                                        null,
                                        vm.getSessionKey()
                                )
                        WarningDialog(
                                requireActivity(),
                                warning,
                                message,
                                OutstandingPayListener(this),
                                OutstandingPayDeclineListener(this, it)
                        ).show()
                    } else {
                        val confirm = getString(R.string.warning_outstading_payment, appName)
                        ViewUtils.showConfirm(
                                requireActivity(),
                                confirm,
                                R.string.cancel,
                                R.string.pay_now,
                                callback = OutstandingPayNowCallback(this, it)
                        )
                    }
                }
            }
            13 -> {
                activity?.let {
                    ViewUtils.showErrorRes(it, R.string.route_not_supported, false)
                }
            }
            14 -> {
                activity?.let {
                    ViewUtils.showErrorRes(it, R.string.destination_must_diffirent_country, false)
                }
            }
            15 -> {
                activity?.let {
                    ViewUtils.showErrorRes(it, R.string.destination_out_of_service, false)
                }
            }
            16 -> {
                activity?.let { ViewUtils.showErrorRes(it, R.string.extra_different_pickup, false) }
            }
            17 -> {
                activity?.let { ViewUtils.showErrorRes(it, R.string.extra_destination_are_same, false) }
            }
            18 -> {
                activity?.let { ViewUtils.showErrorRes(it, R.string.extra_destination_out_of_service, false) }
            }
            19 -> {
                activity?.let { ViewUtils.showErrorRes(it, R.string.extra_not_suitable_for_route, false) }
            }
            else -> {
                try {
                    showErrorMessage(getString(errorCode))
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Looks up a server-configured warning by key. When one exists, its message is formatted with
     * language and session key and shown in a dialog. The dialog's link callback opens a browser
     * intent and its other action does nothing. Returns true so callers skip their local fallback,
     * and false when no warning is configured.
     */
    private fun showServerWarning(messageKey: String): Boolean {
        val vm = getViewModel()!!
        val warning = vm.getWarning(messageKey)
        if (warning != null) {
            val message =
                    MessageUtils.formatMessage(
                            warning.message,
                            null,
                            vm.getLanguage(),
                            null,
                            vm.getSessionKey()
                    )
            WarningDialog(
                    requireActivity(),
                    warning,
                    message,
                    {
                        startActivity(
                                ViewUtils.createBrowserIntent(
                                        it,
                                        requireActivity()
                                )
                        )
                    },
                    NoOpCallback
            ).show()
            return true
        }
        return false
    }

    @Subscribe
    fun onPromoEvent(promo: Promo) {
        applyPromo(promo)
    }

    @Subscribe
    fun onResetPromoEvent(model: ResetPromoEvent) {
        applyPromo(null)
    }

    /**
     * The layout inflated by the base fragment.
     */
    override fun getLayoutId(): Int = R.layout.place_order_frag
}
