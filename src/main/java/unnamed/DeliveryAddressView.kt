/*
 * Inflates one delivery stop row into this LinearLayout and fills it once, in init, from the
 * constructor arguments.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qupworld.coastcab.R

/**
 * One stop of a delivery (the receipt's PersonInfoView): its icon by type (0 pickup, 1 merchant, 2+ recipient), "Name | Phone" and
 * its address; a tap runs onClick. In shop for you the pickup row names the merchant shopped at.
 */
class DeliveryAddressView(
    context: Context,
    stop: DeliveryInfo.DeliveryAddress?,
    type: Int,
    addressMode: Int,
    recipientCount: Int,
    shopForYou: DeliveryInfo.DeliveryAddress?,
    extra: Any?,
    onClick: Function0<*>,
) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.delivery_personal_info_item, this, true)
        findViewById<ImageView>(R.id.imvAddress).setBackgroundResource(
            when (type) { 0 -> R.drawable.ic_pick; 1 -> R.drawable.ic_super_helper; else -> R.drawable.ic_des })
        // When shopForYou is given, its name and phone replace the stop's, while the address below
        // still comes from stop.
        val who = shopForYou ?: stop
        if (!who?.name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvName).apply {
                visible()
                // A name with a phone shows both, split by " | "; without a phone, only the name
                // shows; with no name, the view keeps the visibility its layout gives it.
                text = if (who?.phone.isNullOrEmpty()) who?.name else "${who?.name} | ${who?.phone}"
            }
        }
        findViewById<TextView>(R.id.tvAddress).text = stop?.address?.shortAddressParts(addressMode)
        // Never shown for the pickup (type 0), and shown only when the stop has a package form.
        if (type > 0 && stop?.menuData != null) findViewById<TextView>(R.id.tvPackageInfo).visible()
        setOnClickListener { onClick.invoke() }
    }
}
