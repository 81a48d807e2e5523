/*
 * Opens the fleet's passenger quest page in a WebView with JavaScript turned on.
 */
package com.ralvalix.pegasus.ui.events

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.HomeViewModel

/** Quests: the fleet's quest page for passengers (the fare config's urlOfPax), in the app. */
class EventsActivity : AppActivity<HomeViewModel>() {
    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getLayoutId(): Int = R.layout.events_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.quests)
        initToolbar()
        val url = viewModel.getFareConfig()?.urlOfPax
        // With no page configured, the screen closes at once.
        if (url.isNullOrEmpty()) return finish()
        findViewById<WebView>(R.id.webEvents).apply {
            // A plain WebViewClient keeps link navigation inside this view instead of handing
            // links to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(url)
        }
    }
}
