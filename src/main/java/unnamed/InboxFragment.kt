/*
 * Shows the inbox from the home view model, lets the user tick messages and delete them together,
 * and toggles notifications through a detail view model shared with the activity. Loading goes
 * from loadInbox() into the inbox LiveData, which rebuilds every row. A successful delete or a
 * return from the detail screen starts another load. The selection is emptied on each rebuild, so
 * ticks never outlive a reload.
 */
package unnamed

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.inbox.InboxDetailActivity

/**
 * The inbox: the messages (unread in bold), the notifications switch, several messages ticked and
 * deleted at once; a message opens in InboxDetailActivity. The list reloads on return.
 */
class InboxFragment : BaseMvpFragment<HomeViewModel>() {
    /**
     * This view model is scoped to the activity, so it holds the same notifications setting and
     * delete result that the detail screen uses. It is set in onViewCreated before any listener
     * can read it.
     */
    private lateinit var detail: InboxDetailViewModel
    /**
     * Holds the ticked messages keyed by _id, and their insertion order is the order the ids are
     * sent for deletion. A message with no _id can never be ticked.
     */
    private val selected = LinkedHashMap<String, NotificationItem>()

    override fun getLayoutId(): Int = R.layout.inbox_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a view model nothing is wired, and the screen stays empty.
        val vm = viewModel ?: return
        detail = ViewModelProvider(requireActivity(), App.get(requireContext()).component.viewModelFactory())
            .get(InboxDetailViewModel::class.java)
        val switch = view.findViewById<CompoundButton>(R.id.swNotifications)
        switch.isChecked = detail.isNotificationsEnabled()
        switch.setOnCheckedChangeListener { _, checked -> detail.setNotificationsEnabled(checked) }
        vm.inbox.observe(viewLifecycleOwner) { showMessages(view, it.orEmpty()) }
        // Any result other than true, including null, shows the failure toast. A success reloads
        // the list, and that clears the selection in showMessages.
        detail.deleteResultLiveData.observe(viewLifecycleOwner) { deleted ->
            if (deleted == true) vm.loadInbox() else showToast(R.string.inbox_delete_failed)
        }
        view.findViewById<View>(R.id.btnInboxDelete).setOnClickListener {
            val items = selected.values.toList()
            // Ids and content ids are collected separately. An item without a contentId still
            // sends its _id, so the two lists can differ in length.
            detail.deleteNotifications(ArrayList(items.mapNotNull { it._id }), ArrayList(items.mapNotNull { it.contentId }))
        }
        vm.loadInbox()
    }

    @Deprecated("the platform's result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The detail screen may have changed the notifications setting or the read state, so the
        // switch is read again and the list reloaded. Any result code is accepted.
        if (requestCode == REQUEST_DETAIL) {
            view?.findViewById<CompoundButton>(R.id.swNotifications)?.isChecked = detail.isNotificationsEnabled()
            viewModel?.loadInbox()
        }
    }

    private fun showMessages(view: View, items: List<NotificationItem>) {
        // Cleared before the rows are rebuilt, because the old checkboxes are discarded. The
        // delete button is disabled to match.
        selected.clear()
        val delete = view.findViewById<View>(R.id.btnInboxDelete)
        delete.isEnabled = false
        val list = view.findViewById<LinearLayout>(R.id.llInbox)
        list.removeAllViews()
        for (item in items) {
            val row = LayoutInflater.from(view.context).inflate(R.layout.inbox_item, list, false)
            row.findViewById<TextView>(R.id.tvInboxTitle).apply {
                text = item.title
                setTypeface(null, if (item.read) Typeface.NORMAL else Typeface.BOLD)
            }
            row.findViewById<TextView>(R.id.tvInboxMessage).text = item.message
            // Ticking adds the item by _id and unticking removes it. The delete button stays
            // enabled only while something is ticked.
            row.findViewById<CheckBox>(R.id.chkInbox).setOnCheckedChangeListener { _, checked ->
                val id = item._id ?: return@setOnCheckedChangeListener
                if (checked) selected[id] = item else selected.remove(id)
                delete.isEnabled = selected.isNotEmpty()
            }
            // Only the text area opens the message, so a tap on the checkbox does not.
            row.findViewById<View>(R.id.llInboxText).setOnClickListener {
                startActivityForResult(InboxDetailActivity.createIntent(requireContext(), item), REQUEST_DETAIL)
            }
            list.addView(row)
        }
        val empty = view.findViewById<View>(R.id.tvInboxEmpty)
        if (items.isEmpty()) empty.visible() else empty.gone()
    }

    private fun showToast(resId: Int) = android.widget.Toast.makeText(requireContext(), resId, android.widget.Toast.LENGTH_SHORT).show()

    companion object {
        // The request code that onActivityResult matches to recognise the return from
        // InboxDetailActivity.
        const val REQUEST_DETAIL = 41
    }
}
