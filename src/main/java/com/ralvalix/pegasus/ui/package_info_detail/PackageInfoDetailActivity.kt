/*
 * Lists the name, phone and filled-in fields of one stop of a delivery, with the view tree built
 * in code instead of from a layout. Both createIntent overloads put the same two extras. They
 * differ only in whether the DeliveryInfo comes from a stop's address or from the whole booking.
 */
package com.ralvalix.pegasus.ui.package_info_detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qupworld.coastcab.R
import unnamed.Book
import unnamed.BookingAddress
import unnamed.DeliveryInfo

/** The package of one stop of a delivery (index: the recipient, or 0 for the merchant): the values filled in. */
class PackageInfoDetailActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, receipt: BookingAddress, index: Int): Intent =
            Intent(activity, PackageInfoDetailActivity::class.java).putExtra("deliveryInfo", receipt.deliveryInfo).putExtra("index", index)

        @JvmStatic
        fun createIntent(activity: Activity, book: Book, index: Int): Intent =
            Intent(activity, PackageInfoDetailActivity::class.java).putExtra("deliveryInfo", book.deliveryInfo).putExtra("index", index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.package_details)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        setContentView(ScrollView(this).apply { addView(list) })
        // A missing or wrongly typed extra leaves only the empty scroll view on screen.
        val info = intent.getSerializableExtra("deliveryInfo") as? DeliveryInfo ?: return
        val index = intent.getIntExtra("index", 0)
        // Shop-for-you deliveries index into merchants and the rest into recipients. A null list
        // or an index past the end shows nothing.
        val stops = if (info.isShopForYou) info.merchants else info.recipients
        val stop = stops?.getOrNull(index) ?: return
        // Null parts are dropped before joining: for example, name "Ann" with no phone shows just
        // "Ann".
        list.addView(TextView(this).apply { text = listOfNotNull(stop.name, stop.phone).joinToString(" | ") })
        // Each selected item is a map read by "title" and "fieldValue". A missing value shows
        // nothing after the colon.
        stop.menuData?.selectedItems?.forEach { field ->
            list.addView(TextView(this).apply { text = "${field["title"]}: ${field["fieldValue"] ?: ""}" })
        }
    }
}
