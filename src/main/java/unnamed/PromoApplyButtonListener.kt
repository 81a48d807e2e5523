package unnamed

import android.widget.Button
import android.widget.ImageButton

/**
 * 프로모 입력 필드 텍스트 변경 감지 리스너
 * 입력 필드 내용 변경 시 프로모 적용 버튼 활성/비활성 및 클리어 버튼 표시/숨김 처리
 */
class PromoApplyButtonListener(
    private val btnApply: Button,
    private val imvClear: ImageButton
) : Function1<String, Unit> {

    /**
     * Any non-empty text enables apply, including whitespace only; empty also hides the clear
     * button.
     */
    override fun invoke(it: String) {
        btnApply.isEnabled = it.isNotEmpty()
        if (it.isEmpty()) {
            ViewUtils.hide(imvClear)
        } else {
            ViewUtils.show(imvClear)
        }
    }
}
