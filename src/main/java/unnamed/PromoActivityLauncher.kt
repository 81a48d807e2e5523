/*
 * Clears the new ETA fare and the add-on price and reapplies the ETA to the fragment. It then
 * starts the promo screen for a result with request code 33 and turns loading on.
 */
package unnamed

import com.ralvalix.pegasus.ui.promo.PromoActivity

/**
 * ETA fare 값 초기화 후 PromoActivity 실행
 */
class PromoActivityLauncher(
    private val eta: BookEta,
    private val fragment: BookingFragment
) : Function0<Unit> {

    override fun invoke() {
        eta.newETAFare = null
        eta.addOnPrice = null
        fragment.applyEtaFare(eta)

        // The request carries the view model's params as text, the destination address and the
        // current payment card, which may be null.
        val params = fragment.homeViewModel!!.getParams().toString()
        val address = fragment.homeViewModel!!.tripViewModel.destinationAddress
        val pCard = fragment.homeViewModel!!.tripViewModel.paymentCardLiveData.value
        val promoRequest = PromoRequest("new_book", params, address, pCard)
        val intent = PromoActivity.createIntent(fragment.requireActivity(), promoRequest)
        fragment.startActivityForResult(intent, 33)
        fragment.setLoading(true)
    }
}
