/*
 * Lists saved cards, one inflated row each, and rebuilds the list every time the view model's
 * cards LiveData emits. Row buttons ask the view model to set a default or, after a confirm
 * dialog, to remove a card. The card text and the add button open AddCardActivity, with and
 * without that card. Both launches share REQUEST_ADD_CARD, so an OK result from either refetches
 * the list through the same observer.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.card.AddCardActivity
import javax.inject.Inject

/**
 * The saved cards: the default one marked, set another as default, remove one (after a confirm),
 * tap a card to update it, add a card. The list comes from the server and is kept in the store.
 */
open class CardFragment @Inject constructor() : BaseMvpFragment<HomeViewModel>() {
    override fun getLayoutId(): Int = R.layout.card_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a view model nothing is wired: no observer, no clicks and no fetch.
        val vm = viewModel ?: return
        // Observing with viewLifecycleOwner ends the observation with the view; a null answer or a
        // null card list is drawn as an empty list.
        vm.cards.observe(viewLifecycleOwner) { showCards(view, it?.cards.orEmpty()) }
        view.findViewById<View>(R.id.btnAddCard).setOnClickListener {
            startActivityForResult(AddCardActivity.createIntent(requireContext(), null), REQUEST_ADD_CARD)
        }
        // The fetch comes after the observer is attached, so its answer reaches showCards.
        vm.fetchCards()
    }

    @Deprecated("the platform's result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD_CARD && resultCode == Activity.RESULT_OK) viewModel?.fetchCards()
    }

    private fun showCards(view: View, cards: List<PaymentCard>) {
        val list = view.findViewById<LinearLayout>(R.id.llCards)
        // The rows are cleared first, so each emission replaces them instead of appending to them.
        list.removeAllViews()
        for (card in cards) {
            val row = LayoutInflater.from(view.context).inflate(R.layout.card_item, list, false)
            row.findViewById<TextView>(R.id.tvCardMask).apply {
                // Type and mask are joined by a space with nulls skipped, so a null type shows the
                // mask alone.
                text = listOfNotNull(card.cardType, card.cardMask).joinToString(" ")
                setOnClickListener {
                    startActivityForResult(AddCardActivity.createIntent(requireContext(), null, card.localToken, card.cardMask), REQUEST_ADD_CARD)
                }
            }
            // Each row has both the default label and the set-default button; one is hidden, so a
            // default card shows only the label.
            if (card.isDefaultCard) row.findViewById<View>(R.id.btnCardDefault).gone()
            else row.findViewById<View>(R.id.tvCardDefault).gone()
            row.findViewById<View>(R.id.btnCardDefault).setOnClickListener { viewModel?.setDefaultCard(card) }
            row.findViewById<View>(R.id.btnCardRemove).setOnClickListener {
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.card_remove_confirm, card.cardMask))
                    .setPositiveButton(R.string.card_remove) { _, _ -> viewModel?.removeCard(card) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            list.addView(row)
        }
        val none = view.findViewById<View>(R.id.tvNoCard)
        if (cards.isEmpty()) none.visible() else none.gone()
    }

    companion object {
        const val REQUEST_ADD_CARD = 105
    }
}
