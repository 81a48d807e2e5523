package unnamed

import android.widget.DatePicker
import java.util.Calendar

/**
 * DatePicker 날짜 변경 리스너
 * 새 Calendar에 날짜만 설정하며 외부 상태 변경 없음
 */
object DatePickerChangeListener : DatePicker.OnDateChangedListener {

    /**
     * monthOfYear is zero-based, matching Calendar.set, so no offset is added.
     */
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val myCalendar = Calendar.getInstance()
        myCalendar.set(year, monthOfYear, dayOfMonth)
    }
}
