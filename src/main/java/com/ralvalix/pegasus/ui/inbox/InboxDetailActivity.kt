/*
 * Shows one inbox message from the intent extras and the server's detail, and lets the user delete
 * it. The title from the extras shows first, and the detail's title replaces it when present. The
 * fetch uses the content id when there is one, otherwise the message id. Unread messages are
 * marked read as the screen opens.
 */
package com.ralvalix.pegasus.ui.inbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.InboxDetailViewModel
import unnamed.NotificationItem

/**
 * One inbox message: its content fetched from the server, marked read when it was unread, and
 * deleted from here (RESULT_OK tells the list).
 */
class InboxDetailActivity : AppActivity<InboxDetailViewModel>() {
    override fun getViewModelClass(): Class<InboxDetailViewModel> = InboxDetailViewModel::class.java

    override fun getLayoutId(): Int = R.layout.inbox_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_inbox_detail)
        initToolbar()
        // Either id may be null when the item had none. The calls below then fall back to an empty
        // string.
        val id = intent.getStringExtra(EXTRA_ID)
        val contentId = intent.getStringExtra(EXTRA_CONTENT_ID)
        findViewById<TextView>(R.id.tvInboxDetailTitle).text = intent.getStringExtra(EXTRA_TITLE)
        viewModel.inboxDetailLiveData.observe(this) { detail ->
            val content = findViewById<TextView>(R.id.tvInboxDetailContent)
            // A null detail, which a failed fetch can produce, shows the unavailable text in place
            // of the content.
            if (detail == null) {
                content.setText(R.string.inbox_detail_unavailable)
                return@observe
            }
            detail.title?.let { findViewById<TextView>(R.id.tvInboxDetailTitle).text = it }
            findViewById<TextView>(R.id.tvInboxDetailDate).text = detail.createdDate
            content.text = detail.content
        }
        viewModel.deleteResultLiveData.observe(this) { deleted ->
            if (deleted == true) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, R.string.inbox_delete_failed, Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.btnInboxDetailDelete).setOnClickListener {
            // Deletes by the message id, or an empty string when it is absent. The content id list
            // is sent only when a content id exists.
            viewModel.deleteNotifications(arrayListOf(id.orEmpty()), contentId?.let { arrayListOf(it) })
        }
        viewModel.fetchInboxDetail(contentId ?: id.orEmpty())
        // The read flag defaults to false, so a message started without it is marked read.
        if (!intent.getBooleanExtra(EXTRA_READ, false)) viewModel.markNotificationRead(NotificationItem(_id = id))
    }

    companion object {
        private const val EXTRA_ID = "inboxId"
        private const val EXTRA_CONTENT_ID = "contentId"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_READ = "read"

        @JvmStatic
        fun createIntent(context: Context, item: NotificationItem): Intent = Intent(context, InboxDetailActivity::class.java)
            .putExtra(EXTRA_ID, item._id).putExtra(EXTRA_CONTENT_ID, item.contentId)
            .putExtra(EXTRA_TITLE, item.title).putExtra(EXTRA_READ, item.read)
    }
}
