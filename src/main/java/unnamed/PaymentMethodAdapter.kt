/*
 * Builds the bottom sheet where the passenger picks how to pay. showPaymentMethodSheet fills a
 * PaymentMethodAdapter with cash, the wallet when enabled and the listed cards. It wires row
 * clicks to ItemSelectListener and Confirm to the caller's callback. The adapter holds the single
 * selected position and labels each row by the type PaymentPresenter.typeOf gives it.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qupworld.coastcab.R

/**
 * The payment methods a passenger can choose from (cash, the wallet, each card on file), one
 * selected at most; a fleet with a customised wallet shows it under its own name.
 */
class PaymentMethodAdapter(context: Context, private val customizeWallet: Boolean) :
    ArrayAdapter<PaymentCard>(context, android.R.layout.simple_list_item_single_choice) {

    /** The selected row, -1 for none. */
    var selectedPosition: Int = -1
        set(value) {
            field = value
            // Redraws the rows so the check mark moves to the new position at once.
            notifyDataSetChanged()
        }

    /**
     * An out-of-range position, such as -1 or an index past the end after the list shrank, gives
     * null.
     */
    val selected: PaymentCard? get() = if (selectedPosition in 0 until count) getItem(selectedPosition) else null

    fun select(position: Int) {
        selectedPosition = position
    }

    fun selectedCard(): PaymentCard? = selected

    /** The card details of the fleet's gateway (the delivery payment sheet keeps them with the list). */
    private var cardInfo: CardInfo? = null

    fun setCardInfo(info: CardInfo?) {
        cardInfo = info
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The platform's single-choice row layout is a CheckedTextView, so this cast holds; the
        // check mark is set from selectedPosition on every bind.
        val row = super.getView(position, convertView, parent) as CheckedTextView
        row.text = label(getItem(position)!!)
        row.isChecked = position == selectedPosition
        return row
    }

    /**
     * Any type other than "cash" or "wallet", null included, is labelled as a card; a missing card
     * type or mask becomes blank.
     */
    fun label(card: PaymentCard): String = when (PaymentPresenter.typeOf(card)) {
        PaymentPresenter.CASH -> context.getString(R.string.payment_cash)
        PaymentPresenter.WALLET -> context.getString(if (customizeWallet) R.string.payment_fleet_wallet else R.string.payment_wallet)
        else -> context.getString(R.string.payment_card_format, card.cardType.orEmpty(), card.cardMask.orEmpty())
    }

    companion object {
        /** A method that is not a card: "cash" or "wallet". */
        fun method(type: String): PaymentCard = PaymentCard().apply { this.type = type }
    }
}

/** The method picker sheet: cash, the wallet when the fleet has one, and the cards listed; a click on Confirm runs confirm. */
fun showPaymentMethodSheet(fragment: Fragment, customizeWallet: Boolean, walletEnabled: Boolean, cards: CardListResponse?,
                           confirm: (PaymentMethodAdapter, BottomSheetDialog, View) -> Unit) {
    val adapter = PaymentMethodAdapter(fragment.requireActivity(), customizeWallet)
    adapter.add(PaymentMethodAdapter.method("cash"))
    if (walletEnabled) adapter.add(PaymentMethodAdapter.method("wallet"))
    // A card with no type is set to "credit" in place, so typeOf reads it as a card. The objects
    // inside cards are changed, not copied.
    cards?.cards.orEmpty().forEach { adapter.add(it.apply { if (type == null) type = "credit" }) }
    val dialog = BottomSheetDialog(fragment.requireContext())
    val sheet = fragment.layoutInflater.inflate(R.layout.payment_method_sheet, null)
    val btnConfirm = sheet.findViewById<Button>(R.id.btnConfirm)
    // Confirm starts disabled; the item listener is handed the button along with the adapter.
    btnConfirm.isEnabled = false
    sheet.findViewById<ListView>(R.id.lvMethods).apply {
        this.adapter = adapter
        onItemClickListener = ItemSelectListener(adapter, btnConfirm)
    }
    btnConfirm.setOnClickListener { confirm(adapter, dialog, it) }
    CloseDialogClick(dialog).let { click -> sheet.findViewById<View>(R.id.imvClose).setOnClickListener { click.invoke(it) } }
    dialog.setContentView(sheet)
    dialog.show()
}
