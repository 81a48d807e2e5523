/*
 * Checks the receipt rows an AdditionalServicesAdapter builds for three services with different
 * compulsory labels. Each row is inflated through getView with no recycled view, so every call
 * builds a fresh row read straight from the adapter's items.
 */
package unnamed

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.qupworld.coastcab.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The additional services of a receipt: compulsory ones are starred, fees in the booking's currency. */
@RunWith(RobolectricTestRunner::class)
class AdditionalServicesAdapterTest {
    @Test
    fun compulsoryServicesAreStarredAndFeesFormatted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // EUR is the booking currency, so fees come out with the euro sign.
        val adapter = AdditionalServicesAdapter(activity, "EUR")
        // Compulsory with a capital C is the label that gets the star.
        adapter.add(ServiceItem("Helper", "Compulsory", 5.0))
        adapter.add(ServiceItem("Insurance", "optional", 2.5))
        adapter.add(ServiceItem("Stairs", "compulsory", 1.0))
        val parent = FrameLayout(activity)
        fun row(i: Int) = adapter.getView(i, null, parent)
        assertEquals("Helper*", row(0).findViewById<TextView>(R.id.tvAddlServiceName).text.toString())
        // 5.0 is shown with two decimals after the euro sign.
        assertEquals("€5.00", row(0).findViewById<TextView>(R.id.tvAddlServiceValue).text.toString())
        // An optional service keeps its plain name, with no star.
        assertEquals("Insurance", row(1).findViewById<TextView>(R.id.tvAddlServiceName).text.toString())
        // The match is case-sensitive: "compulsory" is not starred.
        assertEquals("Stairs", row(2).findViewById<TextView>(R.id.tvAddlServiceName).text.toString())
    }
}
