/*
 * Builds its popup from the builder's settings as soon as build is called. show places the popup
 * above or below the anchor and can be called again after a dismissal.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import com.qupworld.coastcab.R

/** A hint bubble next to a view: the text in the given layout (its tvTooltip), on a coloured background. */
class Tooltip private constructor(private val builder: Builder) {
    private val popup: PopupWindow

    init {
        // Inflated without a parent, so the layout's root layout params are dropped and the popup
        // wraps the content.
        val content = LayoutInflater.from(builder.context).inflate(builder.layout, null)
        // The layout must contain a TextView with this id.
        content.findViewById<TextView>(R.id.tvTooltip).text = builder.text
        // Replaces any background the layout sets.
        content.background = GradientDrawable().apply {
            setColor(builder.color)
            // 8 dp in pixels, so density 2 gives 16.
            cornerRadius = 8 * builder.context.resources.displayMetrics.density
        }
        popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isOutsideTouchable = builder.dismissOnTouch
        if (builder.dismissOnTouch) content.setOnClickListener { dismiss() }
        // 0 turns off the show and hide animation.
        if (!builder.animated) popup.animationStyle = 0
    }

    fun show() {
        // Without an anchor, show does nothing.
        val anchor = builder.anchor ?: return
        val content = popup.contentView
        // Measured here because the popup is not laid out yet and its height is needed for the
        // offset.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val distance = builder.distance.toInt()
        // Above the anchor for Gravity.TOP, below it otherwise.
        val y = if (builder.gravity == Gravity.TOP) -(anchor.height + content.measuredHeight + distance) else distance
        popup.showAsDropDown(anchor, 0, y)
    }

    fun isShowing(): Boolean = popup.isShowing

    fun dismiss() = popup.dismiss()

    class Builder(val context: Context) {
        internal var anchor: View? = null
        internal var text: String = ""
        internal var layout: Int = R.layout.tooltip
        internal var gravity: Int = Gravity.TOP
        internal var color: Int = 0xFF5891D8.toInt()
        internal var dismissOnTouch = true
        internal var distance = 0f
        internal var animated = false

        fun anchor(view: View) = apply { anchor = view }
        fun text(text: String) = apply { this.text = text }
        fun layout(@LayoutRes layout: Int) = apply { this.layout = layout }
        fun gravity(gravity: Int) = apply { this.gravity = gravity }
        fun color(@ColorInt color: Int) = apply { this.color = color }
        fun dismissOnTouch(dismiss: Boolean) = apply { dismissOnTouch = dismiss }
        fun distance(distance: Float) = apply { this.distance = distance }
        fun animated(animated: Boolean) = apply { this.animated = animated }
        // Tooltip keeps this builder, so anchor, gravity and distance are read again at each show,
        // while the other settings are used only here.
        fun build() = Tooltip(this)
    }
}
