/*
 * Click handler shared by both person buttons. It reads the shown count, asks the home view model
 * for the next count and the button state, and writes both back.
 */
package unnamed

import android.view.View
import android.widget.TextView

/**
 * 인원수 버튼 클릭 리스너
 * 인원수를 다시 계산해 표시하고 증가/감소 버튼 상태를 갱신
 */
class PersonCountClickListener(
    private val sheetView: View,
    private val fragment: BookingFragment,
    private val tvIncreasePerson: TextView,
    private val tvDecreasePerson: TextView
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        // toInt throws if the label does not hold a plain integer.
        val count = sheetView.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_content_mess).text.toString().toInt()
        // Any view other than tvDecreasePerson counts as an increase, so the flag is false only
        // for the decrease button.
        val pair = fragment.homeViewModel!!.calculateNextCount(count, 0, it !== tvDecreasePerson)
        sheetView.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_content_mess).text = pair.first.toString()
        fragment.updatePersonButtons(pair.second, tvIncreasePerson, tvDecreasePerson)
    }
}
