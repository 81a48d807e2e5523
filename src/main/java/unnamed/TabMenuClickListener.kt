package unnamed

import android.view.View
import com.google.android.material.tabs.TabLayout

/**
 * 탭 클릭 리스너
 * INTERCITY, DELIVERY 탭은 별도 액션 수행
 * 그 외 탭은 탭 선택 후 메뉴 변경
 */
class TabMenuClickListener(
    private val menu: TripDetails.MenuType,
    private val fragment: BookingFragment,
    private val tab: TabLayout.Tab
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        // INTERCITY and DELIVERY open their menus without tab.select(), so the highlighted tab
        // stays as it was.
        when (menu) {
            TripDetails.MenuType.INTERCITY -> fragment.openIntercityMenu(null, null, null)
            TripDetails.MenuType.DELIVERY -> fragment.openDeliveryMenu(null, null)
            else -> {
                tab.select()
                fragment.selectMenuTab(menu, true)
            }
        }
    }
}
