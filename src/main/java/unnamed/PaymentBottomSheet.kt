/*
 * Runs the payment of one finished booking, whose id arrives in the BOOK_ID argument. It takes the
 * event bus and an activity-scoped view model from the app component and builds a PaymentPresenter
 * with them and this view. It wires LiveData: ticket details fill the amount and method, card
 * lists open the method picker, and a failed change is shown. The presenter calls back onPaid,
 * onPaymentFailed, onOutstanding and onUrl. onPaid posts RefreshEvent and opens a note sheet whose
 * click handlers lead to resetNote and finishFlow.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.rating.RatingActivity
import com.squareup.otto.Bus

/** Sent on the bus when the app's screens should load their data again (a trip was paid). */
class RefreshEvent

/**
 * The payment sheet of a finished trip: the fare left to pay, the method (changed over the socket),
 * pay; then a note for the driver, and at the end rating or home. A refused payment offers a top-up
 * (return code 519) or a retry.
 */
class PaymentBottomSheet : Fragment(), PaymentPresenter.View {
    var presenter: PaymentPresenter? = null
    lateinit var eventBus: Bus
    private lateinit var viewModel: PaymentCompletedViewModel
    private var receipt: BookingAddress? = null
    private var showPayAfterPick = false
    private var noteField: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.payment_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val component = App.get(requireContext()).component
        eventBus = component.bus()
        // Scoped to the activity, so the sheet shares this view model and its LiveData with the
        // activity and its other fragments.
        viewModel = ViewModelProvider(requireActivity(), component.viewModelFactory()).get(PaymentCompletedViewModel::class.java)
        // Created before the observers and clicks below use it; every presenter!! call throws if
        // it is null.
        presenter = PaymentPresenter(viewModel, requireArguments().getString(BOOK_ID), this)

        viewModel.ticketDetailLiveData.observe(viewLifecycleOwner) { ticket -> ticket?.response?.let { showTicket(it) } }
        // Only 0 marks a failed change; any other value leaves the method label as it is.
        viewModel.paymentChangeLiveData.observe(viewLifecycleOwner) { changed ->
            if (changed == 0) view.findViewById<TextView>(R.id.tvMethod).setText(R.string.payment_change_failed)
        }
        viewModel.cardListLiveData.observe(viewLifecycleOwner) { cards -> if (cards != null) showMethodPicker(cards) }
        view.findViewById<View>(R.id.btnChangeMethod).setOnClickListener {
            // Set before the request, since the picker opens later, when cardListLiveData delivers
            // the cards.
            showPayAfterPick = false
            viewModel.getListCardFromServer(null)
        }
        view.findViewById<View>(R.id.btnPay).setOnClickListener { presenter!!.proceed(requireContext(), false) }
        presenter!!.loadOutstanding()
    }

    private fun showTicket(ticket: BookingAddress) {
        receipt = ticket
        // The receipt is stored even when the view is gone, so finishFlow can still pass it to the
        // rating screen.
        val view = view ?: return
        presenter!!.useTicketMethod(ticket)
        view.findViewById<TextView>(R.id.tvAmount).text = CurrencyFormatter.format(ticket.currencyISO ?: "USD", ticket.pendingAmount)
        view.findViewById<TextView>(R.id.tvMethod).text = PaymentMethodAdapter(requireContext(), viewModel.isCustomizeWallet())
            .label(PaymentCard().apply { type = typeName(ticket.paymentType); cardMask = ticket.cardMask })
        // A pending amount of zero or less counts as paid, which disables both Pay and the method
        // change.
        val paid = ticket.pendingAmount <= 0.0
        view.findViewById<View>(R.id.btnPay).isEnabled = !paid
        view.findViewById<View>(R.id.btnChangeMethod).apply {
            // Methods other than the one booked can be chosen only where the fleet takes payments in the app.
            if (viewModel.isPaymentEnabled()) visible() else gone()
            isEnabled = !paid
        }
    }

    /**
     * Maps the ticket's numeric payment type to the name PaymentMethodAdapter labels; every type
     * other than cash or wallet shows as a credit card.
     */
    private fun typeName(paymentType: Int) = when (paymentType) {
        PaymentPresenter.CASH -> "cash"
        PaymentPresenter.WALLET -> "wallet"
        else -> "credit"
    }

    /** Cash, the wallet when the fleet has one, and the cards the backend lists. */
    private fun showMethodPicker(cards: CardListResponse) = showPaymentMethodSheet(this, viewModel.isCustomizeWallet(), viewModel.isWalletEnabled(), cards) {
        adapter, dialog, click -> PaymentMethodSelectClick(adapter, this, showPayAfterPick, dialog).invoke(click)
    }

    fun showSelectedCard(card: PaymentCard, tvMethod: TextView?) {
        tvMethod?.text = PaymentMethodAdapter(requireContext(), viewModel.isCustomizeWallet()).label(card)
    }

    override fun onPaid(receipt: BookingAddress?) {
        // A null receipt leaves the shown ticket as it is.
        receipt?.let { showTicket(it) }
        eventBus.post(RefreshEvent())
        // Reloads the outstanding bookings, since the payment may have changed the count shown in
        // tvPending.
        presenter!!.loadOutstanding()
        val dialog = BottomSheetDialog(requireContext())
        val sheet = layoutInflater.inflate(R.layout.payment_note_sheet, null)
        val edtNote = sheet.findViewById<EditText>(R.id.edtNote)
        // Kept so that resetNote can clear the field once the note is sent.
        noteField = edtNote
        val tvLength = sheet.findViewById<TextView>(R.id.tvLength)
        edtNote.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A new counter is made on each change and updates tvLength from the current text.
            override fun afterTextChanged(s: android.text.Editable?) = NoteLengthCounter(tvLength, edtNote).invoke(s.toString())
        })
        SubmitNoteClick(dialog, this, edtNote).let { click -> sheet.findViewById<View>(R.id.btnSubmit).setOnClickListener { click.invoke(it) } }
        DismissAndRefreshClick(dialog, this).let { click -> sheet.findViewById<View>(R.id.btnSkip).setOnClickListener { click.invoke(it) } }
        dialog.setContentView(sheet)
        dialog.show()
    }

    override fun onPaymentFailed(returnCode: Int) {
        val dialog = BottomSheetDialog(requireContext())
        val sheet = layoutInflater.inflate(R.layout.payment_failed_sheet, null)
        // Only return code 519 switches the sheet to the top-up text and action; every other code
        // offers a retry.
        val topUp = returnCode == 519
        sheet.findViewById<TextView>(R.id.tvMessage).setText(if (topUp) R.string.payment_wallet_short else R.string.payment_failed)
        val btnAction = sheet.findViewById<Button>(R.id.btnAction)
        btnAction.setText(if (topUp) R.string.payment_top_up else R.string.payment_retry)
        val imvClose = sheet.findViewById<View>(R.id.imvClose)
        CloseDialogClick(dialog).let { click -> imvClose.setOnClickListener { click.invoke(it) } }
        TopupOrRetryClick(returnCode, this, requireActivity(), imvClose, dialog).let { click -> btnAction.setOnClickListener { click.invoke(it) } }
        dialog.setContentView(sheet)
        dialog.show()
    }

    override fun onOutstanding(models: PaymentPendingModels) {
        // Leaves out this booking, so tvPending counts only the other unpaid ones; example: three
        // pending bookings that include this one show a count of 2.
        val others = models.response?.listBooking.orEmpty().filter { it.bookId != requireArguments().getString(BOOK_ID) }
        // Returns when the view is gone, since this callback can arrive after onDestroyView.
        val tvPending = view?.findViewById<TextView>(R.id.tvPending) ?: return
        if (others.isEmpty()) {
            tvPending.gone()
        } else {
            tvPending.visible()
            tvPending.text = resources.getQuantityString(R.plurals.payment_pending_count, others.size, others.size)
            tvPending.setOnClickListener { ShowPaymentPendingScreen(this, models).invoke() }
        }
    }

    override fun onUrl(url: String) = LaunchUrlAction(this).invoke(url)

    /** Empties the note field once its text is sent. */
    fun resetNote() {
        noteField?.text = null
        // Dropped, so a later call does nothing until onPaid sets a new field.
        noteField = null
    }

    /** The payment is over: rate the driver, or go home. */
    fun finishFlow() {
        val activity = requireActivity()
        // lateinit lets the negative button's lambda refer to the dialog that show() returns.
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.payment_done)
            .setPositiveButton(R.string.rate_driver) { _, _ ->
                startActivity(Intent(activity, RatingActivity::class.java)
                    .putExtra("MODEL", RatingModel(receipt, 0f, -1.0, -1)))
            }
            .setNegativeButton(R.string.go_home) { _, _ -> GoHomeClick(dialog, this, activity).invoke(View(activity)) }
            .show()
    }

    companion object {
        const val BOOK_ID = "bookId"

        /**
         * The way to build the sheet: onViewCreated reads BOOK_ID through requireArguments, which
         * throws when there are no arguments.
         */
        fun newInstance(bookId: String) = PaymentBottomSheet().apply { arguments = Bundle().apply { putString(BOOK_ID, bookId) } }
    }
}
