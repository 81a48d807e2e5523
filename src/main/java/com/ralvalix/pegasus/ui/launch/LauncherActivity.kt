/*
 * Runs the start sequence and routes the user to sign-in or home. Fleet-check failures arrive on
 * the errorCode LiveData and go to onStartError. The stored user's login result arrives on the
 * event bus in onLogin. Every exit finishes this screen, so Back does not return to it.
 */
package com.ralvalix.pegasus.ui.launch

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import com.squareup.otto.Subscribe
import unnamed.LauncherViewModel
import unnamed.LoginEvent
import unnamed.gone
import unnamed.visible

/**
 * The app's start: remote config and log level, then the fleet check and the stored user's login.
 * No stored user (3) or a refused login goes to sign-in; a signed-in start goes home; a fleet that
 * is missing (-2) or unknown (12) is reported, an unreachable server (-1) can be retried.
 */
class LauncherActivity : AppActivity<LauncherViewModel>() {
    override fun getViewModelClass(): Class<LauncherViewModel> = LauncherViewModel::class.java

    override fun getLayoutId(): Int = R.layout.launcher_act

    /**
     * These getters look the views up on each use, so they only work once the layout is set.
     */
    private val message get() = findViewById<TextView>(R.id.tvLauncherMessage)
    private val retry get() = findViewById<Button>(R.id.btnLauncherRetry)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.errorCode.observe(this) { code -> onStartError(code) }
        retry.setOnClickListener { checkFleet() }
        viewModel.getConfigRemote()
        viewModel.loadConfig()
        checkFleet()
    }

    private fun checkFleet() {
        show(R.string.launcher_starting, false)
        // Retry calls this again, which resets the message and hides the button until the next
        // error.
        viewModel.checkFleetCode(this, null)
    }

    private fun onStartError(code: Int?) {
        // Any code other than 3, -2 or 12, including null, is treated as an unreachable server and
        // offers a retry.
        when (code) {
            3 -> openSignIn()
            -2 -> show(R.string.launcher_no_fleet, false)
            12 -> show(R.string.launcher_invalid_fleet, false)
            else -> show(R.string.launcher_unreachable, true)
        }
    }

    /** The stored user's login answered. */
    @Subscribe
    fun onLogin(event: LoginEvent) {
        // A login event that reaches a screen already finishing, for example after sign-in was
        // opened, is ignored so no second screen is started.
        if (isFinishing) return
        if (event.isSuccess) {
            startActivity(HomeActivity.newIntent(this, "Launcher"))
            finish()
        } else {
            openSignIn()
        }
    }

    private fun openSignIn() {
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    private fun show(text: Int, canRetry: Boolean) {
        message.setText(text)
        if (canRetry) retry.visible() else retry.gone()
    }
}
