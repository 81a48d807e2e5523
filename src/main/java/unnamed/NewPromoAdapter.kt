/*
 * Binds promo items into list rows and reuses each row's ViewHolder through the view tag. Each
 * bind first resets the button, divider and text color, then sets them from the promo's action and
 * its days to expiry, so nothing carries over from a recycled row. Item clicks and use clicks pass
 * the promo to the two callbacks given to the constructor. The icon is loaded from the view
 * model's image base URL, with a default drawable as fallback.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.qupworld.coastcab.R
import java.util.concurrent.TimeUnit

class NewPromoAdapter(
        mContext: Context,
        private val presenter: PromoViewModel,
        private val listenerItem: (promo: Promo) -> Unit,
        private val listenerUse: (promo: Promo) -> Unit
): ArrayAdapter<Promo>(mContext, 0) {

    inner class ViewHolder(view: View) {
        val promoCode: TextView = view.findViewById(R.id.tvPromoCode)
        val validText: TextView = view.findViewById(R.id.tvValid)
        val typeIcon: ImageView = view.findViewById(R.id.imvType)
        val useButton: TextView = view.findViewById(R.id.tvUse)
        val divider: View = view.findViewById(R.id.line)
        val accentView: View = view.findViewById(R.id.view1)
    }

    /**
     * Returns -1 once validTo has passed, otherwise the whole days left plus one, so any part of a
     * day counts: 30 hours left gives 1 + 1 = 2, and five minutes gives 0 + 1 = 1. validTo must
     * not be null.
     */
    private fun daysUntilExpiry(promo: Promo): Long{
        val now = System.currentTimeMillis()
        val until = DateFormatter.parseDate(promo.validTo!!).time
        val diff =  until - now
        return if(diff < 0){
            -1
        } else{
            TimeUnit.MILLISECONDS.toDays(until - now) + 1
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A holder is inflated and tagged only for new rows; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.promo_item_new, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        getItem(position)!!.let { promo ->
            holder.useButton.gone()
            holder.divider.gone()
            when(promo.action) {
                "use" -> {
                    holder.divider.visible()
                    holder.useButton.visible()
                    holder.useButton.text = context.getString(R.string.use)
                }
                "add" -> {
                    holder.divider.visible()
                    holder.useButton.visible()
                    holder.useButton.text = context.getString(R.string.add)
                }
                else -> {
                    holder.useButton.gone()
                    holder.divider.gone()
                }
            }

            // Listeners are set again on every bind so they capture this row's current promo.
            holder.accentView.setOnSingleClickListener {
                listenerItem.invoke(promo)
            }
            holder.useButton.setOnSingleClickListener {
                listenerUse.invoke(promo)
            }

            holder.promoCode.text = context.getString(R.string.promo_format, promo.promotionCode, promo.allValue)

            val validInterval = daysUntilExpiry(promo)
            // Reset to the normal color because the one-day branch turns it red and rows are
            // reused.
            holder.validText.setTextColor(ContextCompat.getColor(context, R.color.text))
            when{
                // Six or more days shows the full from-to range; validFrom must not be null here.
                validInterval >= 6 ->{
                    holder.validText.visible()
                    holder.validText.text = context.getString(R.string.valid_from_to).format(DateFormatter.formatDateTime(promo.validFrom!!), DateFormatter.formatDateTime(promo.validTo!!))
                }
                validInterval == -1L -> {
                    // mark as expired
                    holder.validText.visible()
                    holder.validText.text = "\u2022 ${context.getString(R.string.expired)}"
                }
                // Less than a day left shows the end date in red.
                validInterval == 1L -> {
                    holder.validText.text = context.getString(R.string.valid_until)
                        .format(DateFormatter.formatDate(promo.validTo!!, presenter.isCardAvailable()))
                    holder.validText.setTextColor(ContextCompat.getColor(context, R.color.red_2))
                }
                else -> {
                    holder.validText.visible()
                    holder.validText.text = context.getString(R.string.valid_in)
                        .format(validInterval.toString())
                }
            }

            val promoIcon = promo.promoIcon
            // A null or empty icon name shows the default icon directly; otherwise the base URL
            // plus the name is loaded, with the default icon as placeholder and error image.
            if(!promoIcon.isNullOrEmpty()) {
                val request = Glide.with(context).load(presenter.getImageBaseUrl().plus(promoIcon))
                request.placeholder(R.drawable.ic_promo_default)
                request.error(R.drawable.ic_promo_default)
                request.into(holder.typeIcon)
            }else{
                holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_promo_default))
            }



        }

        return view
    }


}
