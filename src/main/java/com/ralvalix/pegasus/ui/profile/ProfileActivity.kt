/*
 * Fills the profile from the view model's session at once, then from its LiveData as traveller
 * info, fleet groups, tips and company answers arrive. Each button calls the view model, and the
 * result comes back through those observers. The latest traveller info is kept in a field so the
 * corporate row can choose between opening the existing profile and checking for an available
 * company. A missing session closes the screen, and a 404 or the void event goes back to sign-in.
 */
package com.ralvalix.pegasus.ui.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.ralvalix.pegasus.ui.corporate.CorporateActivity
import com.ralvalix.pegasus.ui.place.PlaceDetailActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import stubs.facebook.FacebookSignIn
import unnamed.ProfileViewModel
import unnamed.TravellerInfo
import unnamed.getTip
import unnamed.getSocialAccounts
import unnamed.gone
import unnamed.onClick
import unnamed.visible

/**
 * The passenger's profile: who they are, their corporate profile and saved places, the providers
 * (fleets) they can switch to, the linked Facebook account, the default tip, and logout.
 */
class ProfileActivity : AppActivity<ProfileViewModel>() {
    /**
     * Null until getTravellerInfo answers; until then a tap on the corporate row checks for a
     * company.
     */
    private var traveller: TravellerInfo? = null

    override fun getViewModelClass(): Class<ProfileViewModel> = ProfileViewModel::class.java

    override fun getLayoutId(): Int = R.layout.profile_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.profile)
        initToolbar()
        val vm = viewModel
        // Without a session the screen closes before any view is filled.
        val user = vm.session ?: return finish()
        findViewById<TextView>(R.id.tvProfileName).text = user.profile?.firstName.orEmpty()
        findViewById<TextView>(R.id.tvProfilePhone).text = user.phoneFormat?.number.orEmpty()
        findViewById<TextView>(R.id.tvProfileRides).text = getString(R.string.rides_count, vm.totalRideCount)

        vm.savedInfo.observe(this) { info ->
            traveller = info
            // With no corporate name, the row shows the add prompt instead.
            findViewById<TextView>(R.id.tvCorporate).text = info?.corporateInfo?.name ?: getString(R.string.corporate_add)
        }
        // Only 404 leaves the screen; other error codes are ignored here.
        vm.errorCode.observe(this) { if (it == 404) toSignIn() }
        vm.voidEvent.observe(this) { toSignIn() }
        vm.fleetList.observe(this) { groups ->
            val list = findViewById<LinearLayout>(R.id.groupList)
            list.removeAllViews()
            groups.orEmpty().forEach { group ->
                list.addView(TextView(this).apply {
                    text = group.name
                    setPadding(24, 16, 24, 16)
                    // The row of the fleet already in use gets no click handler, so it cannot be
                    // switched to again.
                    if (group.fleetId != vm.fleetId) onClick { vm.switchProvider(this@ProfileActivity, group.fleetId.orEmpty()) }
                })
            }
        }
        // Any non-null code shows the same generic error.
        vm.switchProviderCode.observe(this) { if (it != null) Toast.makeText(this, R.string.error_request, Toast.LENGTH_SHORT).show() }
        // The stored tip shows first, and fleetTipEvent replaces it when the server's value
        // arrives.
        findViewById<EditText>(R.id.edtTip).setText(vm.repository.getTip().toString())
        vm.fleetTipEvent.observe(this) { tip -> if (tip != null) findViewById<EditText>(R.id.edtTip).setText(tip.toString()) }

        findViewById<TextView>(R.id.tvCorporate).onClick {
            if (traveller?.corporateInfo?.name != null) startActivity(CorporateActivity.newIntent(this, traveller))
            else vm.checkCompanyAvailable()
        }
        // A company found by checkCompanyAvailable opens the corporate screen with no traveller,
        // so a new profile is created.
        vm.companyInfo.observe(this) { company -> if (company != null) startActivity(CorporateActivity.newIntent(this, null, company)) }
        findViewById<TextView>(R.id.tvPlaces).onClick { startActivity(Intent(this, PlaceDetailActivity::class.java)) }
        findViewById<Button>(R.id.btnLinkFacebook).onClick {
            FacebookSignIn.signIn(this, { token, userId ->
                vm.linkToSocial(token, userId, FACEBOOK).observe(this) { code -> socialResult(code, R.string.error_account_existed) }
            }) { Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show() }
        }
        findViewById<Button>(R.id.btnUnlinkFacebook).onClick {
            // With no linked Facebook account, null is passed on to unLinkedFaceBook.
            val account = vm.repository.getSocialAccounts()?.firstOrNull { it.provider == FACEBOOK }
            // Code -1 selects the unsupported message; any other failure selects the
            // invalid-account one.
            vm.unLinkedFaceBook(account).observe(this) { code ->
                socialResult(code, if (code == -1) R.string.error_unlink_not_supported else R.string.error_invalid_account)
            }
        }
        findViewById<Button>(R.id.btnSaveTip).onClick {
            // Non-integer or empty text sends nothing: for example, "12" sends 12, while "12.5" is
            // ignored.
            findViewById<EditText>(R.id.edtTip).text.toString().toIntOrNull()?.let { vm.updateTipToServer(it) }
        }
        findViewById<Button>(R.id.btnLogout).onClick { vm.logout(this) }
        // The link buttons follow isSocialLinked from the start, before any link or unlink has
        // run.
        bindSocial()
        vm.getTravellerInfo()
        vm.getGroupByAppId()
    }

    /** 1: done (the buttons follow the linked state); below 0: why not. */
    private fun socialResult(code: Int, errorRes: Int) {
        if (code == 1) bindSocial() else Toast.makeText(this, errorRes, Toast.LENGTH_SHORT).show()
    }

    private fun bindSocial() {
        val linked = viewModel.isSocialLinked
        findViewById<TextView>(R.id.tvSocial).setText(if (linked) R.string.facebook_linked else R.string.facebook_not_linked)
        if (linked) findViewById<Button>(R.id.btnLinkFacebook).gone() else findViewById<Button>(R.id.btnLinkFacebook).visible()
        if (linked) findViewById<Button>(R.id.btnUnlinkFacebook).visible() else findViewById<Button>(R.id.btnUnlinkFacebook).gone()
    }

    /** Signed out (or no longer known to the server): back to sign-in. */
    private fun toSignIn() {
        // Clearing the task leaves no profile screen for back to return to.
        startActivity(Intent(this, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private companion object {
        const val FACEBOOK = "facebook"
    }
}
