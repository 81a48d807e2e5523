package unnamed

import android.view.View
import android.widget.EditText

/**
 * 프로모 클리어 버튼 클릭 리스너
 * 클릭 시 edtPromoCode 텍스트 초기화
 */
class ClearPromoCodeClickListener(
    private val edtPromoCode: EditText
) : Function1<View, Unit> {

    /**
     * Clears through the Editable, so attached text watchers see an empty string.
     */
    override fun invoke(it: View) {
        edtPromoCode.text.clear()
    }
}
