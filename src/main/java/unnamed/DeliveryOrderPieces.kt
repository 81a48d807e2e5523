/*
 * Small views, adapters and listeners for the delivery order screen. VehicleTabView and
 * PromoAdapter each keep their own selection (the bold tab, the checked promo index) and report
 * picks outward. The payment-sheet listeners tie a picked card row to the fragment's "pay
 * yourself" row and to the sheet's Apply button. PickupTimeConfirmListener writes the picked
 * moment into the fragment's view model, updates the pickup label and asks for a new fare before
 * closing its sheet. The outstanding-payment callbacks lead either to the pending payments screen
 * or to a browser, and do nothing once the fragment has no activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.qupworld.coastcab.R
import java.util.Calendar

/** The delivery vehicle types as tabs; a multi type shows its children. The chosen one is bold. */
class VehicleTabView(activity: Activity) : LinearLayout(activity) {
    /**
     * Called after a tab click has restyled the tabs; while it is null, a click only restyles.
     */
    private var listener: ((NearbyVehicle) -> Unit)? = null
    /**
     * Each shown vehicle paired with its label, in display order; setCarType walks all of it to
     * bold one tab and unbold the rest.
     */
    private val tabs = mutableListOf<Pair<NearbyVehicle, TextView>>()

    fun setListener(listener: (NearbyVehicle) -> Unit) {
        this.listener = listener
    }

    /**
     * Rebuilds every tab from scratch, so a second call drops the old tabs and their click
     * handlers. A multi vehicle is replaced by its children (none when child is null): [A, M with
     * children B and C] gives tabs A, B, C. Afterwards the view model's serviceType, when it
     * matches a shown vehicleType, is marked chosen without calling the listener. With no match or
     * no serviceType, every tab stays normal.
     */
    fun bind(vehicles: List<NearbyVehicle>, vm: DeliveryViewModel) {
        removeAllViews()
        tabs.clear()
        vehicles.flatMap { if (it.isMulti) it.child.orEmpty() else listOf(it) }.forEach { vehicle ->
            val tab = TextView(context).apply {
                text = vehicle.vehicleType
                setPadding(32, 16, 32, 16)
                gravity = Gravity.CENTER
                setOnClickListener {
                    // Restyles first, so the tab is already bold when the listener runs.
                    setCarType(vehicle)
                    listener?.invoke(vehicle)
                }
            }
            tabs.add(vehicle to tab)
            addView(tab)
        }
        vm.serviceType?.let { type -> tabs.firstOrNull { it.first.vehicleType == type }?.let { setCarType(it.first) } }
    }

    /** Shows vehicle as the chosen tab. */
    fun setCarType(vehicle: NearbyVehicle) {
        // Matches on the vehicleType string, not on the object, so every tab with that type name
        // is bolded.
        tabs.forEach { (v, tab) ->
            val chosen = v.vehicleType == vehicle.vehicleType
            tab.isSelected = chosen
            tab.setTypeface(null, if (chosen) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}

/** The rider's promos; one may be selected. */
class PromoAdapter(context: Context, private val currencyIso: String) :
    ArrayAdapter<Promo>(context, android.R.layout.simple_list_item_single_choice) {
    /**
     * -1 means nothing selected. select neither checks the range nor redraws, so the check mark
     * only moves on the next getView.
     */
    private var selectedIndex = -1

    /**
     * Any index outside the current items, including -1 or one left over after items were removed,
     * gives null rather than throwing.
     */
    val selected: Promo? get() = if (selectedIndex in 0 until count) getItem(selectedIndex) else null

    fun select(index: Int) {
        selectedIndex = index
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val promo = getItem(position)
        // The row shows the promotion code, then its value for this adapter's currencyIso in
        // parentheses.
        view.text = "${promo?.promotionCode} (${promo?.getValue(currencyIso)})"
        (view as? android.widget.Checkable)?.isChecked = position == selectedIndex
        return view
    }
}

/** A card picked in the payment sheet: "pay yourself" with that card, and Apply enabled. */
class PaymentMethodItemClickListener(
    private val adapter: PaymentMethodAdapter,
    private val btnApply: View,
    private val fragment: PlaceOrderDeliveryFragment,
    private val tvFeeBySender: TextView,
    private val tvFeeByRecipient: TextView,
    private val tvFeeByYou: TextView,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The "pay yourself" row's own handler sets the fragment's choice and clears the fee rows.
        tvFeeByYou.performClick()
        // Records the picked row on the adapter only after the pay-yourself click has run. Apply
        // becomes usable once a card row has been picked here.
        adapter.selectedPosition = position
        btnApply.isEnabled = true
    }
}

/** Opens the payment sheet fully. */
class PaymentDialogShowListener(private val view: View) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // BottomSheetBehavior is attached to the container that holds the content view, not to the
        // content view itself. Without a View parent, nothing is expanded.
        val sheet = view.parent as? View ?: return
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}

/** Closes the sheet. */
class CancelDialogListener(private val dialog: BottomSheetDialog) : (View) -> Unit {
    /**
     * cancel rather than dismiss, so the dialog's cancel listener, if any, runs before it closes.
     */
    override fun invoke(view: View) = dialog.cancel()
}

/** The pickup date picker needs no reaction to a change until the time is confirmed. */
object DateChangeListener : DatePicker.OnDateChangedListener {
    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {}
}

/** The pickup time chosen: kept on the order, shown, and the fare asked again. */
class PickupTimeConfirmListener(
    private val calendar: Calendar,
    private val datePicker: DatePicker,
    private val timePicker: TimePicker,
    private val fragment: PlaceOrderDeliveryFragment,
    private val dialog: BottomSheetDialog,
) : (View) -> Unit {
    /**
     * currentHour and currentMinute are deprecated accessors of TimePicker, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun invoke(view: View) {
        // Month is 0-based in both DatePicker and Calendar, so it passes through unchanged.
        // Seconds are zeroed, but milliseconds keep whatever calendar held before.
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute, 0)
        // With no view model nothing is stored, the label keeps its old text and the sheet stays
        // open.
        val vm = fragment.getViewModel() ?: return
        vm.pickupDate = calendar.time
        // The label uses the view model's 12- or 24-hour choice for the time it just stored.
        fragment.view?.findViewById<TextView>(R.id.tv_pickup_time)?.text = DateFormatter.format(calendar.time, vm.is24Hour())
        // requireContext throws if the fragment is no longer attached.
        vm.callETA(fragment.requireContext())
        dialog.cancel()
    }
}

/** Opens the rider's unpaid bookings (the pending payments screen). */
private fun openPendingPayments(fragment: PlaceOrderDeliveryFragment, response: PaymentPendingModels?) {
    // Once the fragment has left its activity, nothing opens. The pending models travel to the new
    // screen as an intent extra.
    val activity = fragment.activity ?: return
    activity.startActivity(Intent(activity, PaymentPendingActivity::class.java).putExtra(PaymentPendingActivity.EXTRA_MODELS, response))
}

/** The warning's link opened. */
class OutstandingPayListener(private val fragment: PlaceOrderDeliveryFragment) : (String?) -> Unit {
    override fun invoke(url: String?) {
        val activity = fragment.activity ?: return
        // A null or empty link opens nothing.
        if (!url.isNullOrEmpty()) activity.startActivity(ViewUtils.createBrowserIntent(url, activity))
    }
}

/** The warning's second button: to the unpaid bookings. */
class OutstandingPayDeclineListener(private val fragment: PlaceOrderDeliveryFragment, private val response: PaymentPendingModels?) : () -> Unit {
    override fun invoke() = openPendingPayments(fragment, response)
}

/** "Pay now" in the outstanding question: to the unpaid bookings. */
class OutstandingPayNowCallback(private val fragment: PlaceOrderDeliveryFragment, private val response: PaymentPendingModels?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // showConfirm gives both buttons this same callback, so only the positive press opens the
        // screen and the negative one just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) openPendingPayments(fragment, response)
    }
}

/** Does nothing. */
object NoOpCallback : () -> Unit {
    override fun invoke() {}
}

/** A server-configured warning: its message, its link (when it has one) and a close button. */
class WarningDialog(
    private val activity: Activity,
    private val warning: Warning,
    private val message: String,
    private val urlAction: (String?) -> Unit,
    private val closeAction: () -> Unit,
) {
    /**
     * Cancel always calls closeAction. The link button exists only when the warning has a url, and
     * it passes warning.url, not the message. Closing by back or an outside tap calls neither
     * action.
     */
    fun show() {
        val builder = AlertDialog.Builder(activity).setMessage(message)
            .setNegativeButton(android.R.string.cancel) { _, _ -> closeAction() }
        if (!warning.url.isNullOrEmpty()) builder.setPositiveButton(android.R.string.ok) { _, _ -> urlAction(warning.url) }
        builder.show()
    }
}
