/*
 * Confirm handler for the passenger and luggage sheet. It reads both counts as text from the sheet
 * and stores each one through setRideCount. It then writes formatted labels into the fragment's
 * view and closes the sheet.
 */
package unnamed

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 인원수·수하물 입력 시트의 확인 클릭 리스너
 * 입력값을 저장하고 화면 표시를 갱신한 뒤 시트를 닫음
 */
class LuggageInputClickListener(
    private val sheetView: View,
    private val fragment: BookingFragment,
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val personTvNumber = sheetView.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_content_mess).text.toString()
        // The second argument selects the count kind: 0 is used for passengers here and 1 for
        // luggage below.
        fragment.homeViewModel!!.setRideCount(personTvNumber, 0)
        // The formatted resource text is parsed as HTML in legacy mode, so any markup in it is
        // rendered in the label.
        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_passenger)!!.text =
            HtmlCompat.fromHtml(fragment.getString(com.qupworld.coastcab.R.string.format_x_passenger, personTvNumber), FROM_HTML_MODE_LEGACY)

        val luggageTvNumber = sheetView.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_content_mess_luggage).text.toString()
        fragment.homeViewModel!!.setRideCount(luggageTvNumber, 1)
        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_luggage)!!.text =
            HtmlCompat.fromHtml(fragment.getString(com.qupworld.coastcab.R.string.format_x_luggage, luggageTvNumber), FROM_HTML_MODE_LEGACY)

        dialog.cancel()
    }
}
