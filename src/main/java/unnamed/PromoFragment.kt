/*
 * Shows the passenger's promos and lets them search, add and use one. Text in the code field
 * drives the view model: an empty field reloads the whole list, anything else searches. The list
 * and the search results both render through showPromos. An add answer toasts and refreshes, and a
 * non-null applied promo ends the activity with it as the result. The request read from the intent
 * decides whether rows may offer "use", and it supplies the booking params and card.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.qupworld.coastcab.R

/**
 * The promo screen's content (PromoActivity): the passenger's promos, search by code, adding a
 * code, and, for a booking ("new_book"), using a promo: the applied promo goes back to the caller
 * as the result (extra "promo").
 */
class PromoFragment : BaseMvpFragment<PromoViewModel>() {
    private lateinit var adapter: NewPromoAdapter
    /**
     * Null when the intent has no "promoIntent" extra; then nothing counts as a booking, and
     * usePromo gets empty params and no card.
     */
    private var request: PromoRequest? = null

    override fun getLayoutId(): Int = R.layout.promo_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.promo))
        request = requireActivity().intent?.getSerializableExtra("promoIntent") as PromoRequest?
        val vm = getViewModel()!!
        val edtPromoCode = view.findViewById<EditText>(R.id.edtPromoCode)
        val btnApply = view.findViewById<Button>(R.id.btnApply)
        val imvClear = view.findViewById<ImageButton>(R.id.imvClear)
        val inputListener = PromoApplyButtonListener(btnApply, imvClear)
        // Run once on the current text so the button and icon start in step with it, not only
        // after the first edit.
        inputListener(edtPromoCode.text.toString())
        edtPromoCode.doAfterTextChanged {
            val code = it?.toString().orEmpty()
            inputListener(code)
            // The listener gets the raw text and the search gets the trimmed one: " ab " searches
            // "ab", while a field of spaces is not empty and searches "".
            if (code.isEmpty()) vm.fetchPromoList() else vm.searchPromoCode(code.trim())
        }
        val clear = ClearPromoCodeClickListener(edtPromoCode)
        imvClear.setOnClickListener { clear(it) }
        btnApply.setOnSingleClickListener { vm.addPromoCode(edtPromoCode.text.toString().trim()) }

        // Tapping a row's code copies it into the field, which through the text watcher runs a
        // search for it.
        adapter = NewPromoAdapter(requireContext(), vm, { promo -> edtPromoCode.setText(promo.promotionCode) }) { promo ->
            if (promo.action == "add") {
                vm.addPromoCode(promo.promotionCode.orEmpty())
            } else {
                val req = request
                vm.usePromo(promo, context, req?.params.orEmpty(), req?.card)
            }
        }
        view.findViewById<ListView>(R.id.lvPromo).adapter = adapter

        vm.promos.observe(viewLifecycleOwner) { showPromos(it) }
        vm.searchResults.observe(viewLifecycleOwner) { showPromos(it) }
        // On a refusal the toast text comes from messageCode, e.g. returnCode 409 shows
        // promo_already_added.
        vm.promoResponse.observe(viewLifecycleOwner) { response ->
            if (response.returnCode == 1) {
                ViewUtils.showToast(requireContext(), getString(R.string.promo_added))
                edtPromoCode.text.clear()
                vm.fetchPromoList()
            } else {
                ViewUtils.showToast(requireContext(), getString(response.messageCode))
            }
        }
        vm.errorMessage.observe(viewLifecycleOwner) { ViewUtils.showToast(requireContext(), it) }
        vm.appliedPromo.observe(viewLifecycleOwner) { promo ->
            if (promo != null) {
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("promo", promo))
                requireActivity().finish()
            }
        }
        // After recreation the list is not fetched again; the observers get what the view model's
        // LiveData already holds.
        if (savedInstanceState == null) vm.fetchPromoList()
    }

    /** Only a booking can use a promo; elsewhere the list offers adding, not using. */
    private fun showPromos(list: List<Address>?) {
        val rows = list.orEmpty()
        // The rows are the LiveData's own objects, so clearing action here changes them for later
        // deliveries too.
        if (request?.from != "new_book") rows.filter { it.action == "use" }.forEach { it.action = null }
        adapter.clear()
        adapter.addAll(rows)
        view?.findViewById<TextView>(R.id.tvEmpty)?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}
