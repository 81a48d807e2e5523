/*
 * Click handler that closes the sheet and calls updateToken with the home view model's currency
 * code. It then opens the top-up screen, passing null and 1 as its extra arguments.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity

/**
 * Top up 버튼 클릭 리스너
 * 시트를 닫고 TopupActivity로 이동
 */
class TopupNavigationClickListener(
    private val dialog: BottomSheetDialog,
    private val fragment: BookingFragment
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        dialog.cancel()
        fragment.homeViewModel!!.updateToken(fragment.homeViewModel!!.currencyCode)
        val context = fragment.requireActivity()
        fragment.startActivity(TopupActivity.createIntent(context, null, 1))
    }
}
