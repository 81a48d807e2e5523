/*
 * Reads the orientation and reverse-layout flag of a RecyclerView's layout manager for
 * sticky-header placement. Each getter checks the manager first, so the cast after it cannot fail.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class LinearOrientationHelper : StickyHeaderOrientation {
    override fun getOrientation(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        checkLayoutManager(layoutManager)
        return (layoutManager as LinearLayoutManager).orientation
    }

    override fun isReverseLayout(recyclerView: RecyclerView): Boolean {
        val layoutManager = recyclerView.layoutManager
        checkLayoutManager(layoutManager)
        return (layoutManager as LinearLayoutManager).reverseLayout
    }

    /**
     * Throws IllegalStateException when the manager is null or is not a LinearLayoutManager or a
     * subclass of it.
     */
    private fun checkLayoutManager(p: RecyclerView.LayoutManager?) {
        if (p !is LinearLayoutManager) {
            throw IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.")
        }
    }
}
