/*
 * Shows the chat of one booking by hosting ChatFragment in chatContainer. newIntent puts the
 * booking id into the extras.
 */
package com.ralvalix.pegasus.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.ChatFragment
import unnamed.ChatPresenter

/** Hosts the chat of one booking, named by the "bookId" extra. */
class ChatActivity : AppActivity<ChatPresenter>() {
    override fun getLayoutId(): Int = R.layout.chat_activity

    override fun getViewModelClass(): Class<ChatPresenter> = ChatPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        if (savedInstanceState == null) {
            // This runs only on a first start. After recreation the fragment manager restores the
            // fragment itself, so adding it again would stack a second copy.
            supportFragmentManager.beginTransaction().add(R.id.chatContainer, ChatFragment()).commitNow()
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, bookId: String): Intent =
            Intent(context, ChatActivity::class.java).putExtra("bookId", bookId)
    }
}
