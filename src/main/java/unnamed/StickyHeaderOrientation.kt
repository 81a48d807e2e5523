/*
 * Lets a sticky-header decoration ask for a RecyclerView's orientation and whether its layout is
 * reversed.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells a sticky-header decoration how a RecyclerView lays out its items.
 */
interface StickyHeaderOrientation {
    fun getOrientation(recyclerView: RecyclerView): Int

    fun isReverseLayout(recyclerView: RecyclerView): Boolean
}
