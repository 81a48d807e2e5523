/*
 * Click handler that opens the book detail screen for one book, passing its bookId as the "bookId"
 * extra, then finishes the host activity and cancels the dialog.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import kotlin.jvm.functions.Function1

internal class BookDetailOpenClick(
    private val activity: FragmentActivity,
    private val book: Book,
    private val dialog: AlertDialog
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // setFlags replaces any earlier flags with CLEAR_TOP, and CLEAR_TASK is then added on top
        // of it.
        val bookDetailIntent =
            Intent(activity, MyBookDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("bookId", book.bookId)

        activity.startActivity(bookDetailIntent)
        activity.finish()
        dialog.cancel()
    }
}
