/*
 * Carries corporate data into CorporateInfoFragment through the launch intent. newIntent
 * serialises the profile and booking info to JSON strings with Gson, and fill() parses them back
 * onto the fragment's fields. The fragment is added once, into contentFrame.
 */
package com.ralvalix.pegasus.ui.corporate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.BookingInfo
import unnamed.CorporateInfoFragment
import unnamed.CorporateViewModel
import unnamed.FragmentNavigator
import unnamed.UserProfile

/**
 * The corporate profile screen: the passenger's corporate profile (extra "corporateProfile"), or a
 * company to join (extra "userInfo"), both as JSON; CorporateInfoFragment shows and edits it.
 */
class CorporateActivity : AppActivity<CorporateViewModel>() {
    override fun getViewModelClass(): Class<CorporateViewModel> = CorporateViewModel::class.java

    override fun getLayoutId(): Int = R.layout.placeholder_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.corporate)
        initToolbar()
        // This is skipped after recreation, when the fragment manager restores the fragment.
        if (savedInstanceState == null) FragmentNavigator.show(this, CorporateInfoFragment(), R.id.contentFrame)
    }

    companion object {
        private const val PROFILE = "corporateProfile"
        private const val USER_INFO = "userInfo"

        /**
         * A null profile or booking info puts a null extra, which fill() reads back as a null
         * field.
         */
        @JvmStatic
        fun newIntent(context: Context, profile: UserProfile?, userInfo: BookingInfo? = null): Intent =
            Intent(context, CorporateActivity::class.java)
                .putExtra(PROFILE, profile?.let { Gson().toJson(it) })
                .putExtra(USER_INFO, userInfo?.let { Gson().toJson(it) })

        /** What the screen was started with, for the fragment's injected fields. */
        @JvmStatic
        fun fill(fragment: CorporateInfoFragment) {
            // Returns without touching the fields when the fragment has no activity, so fill()
            // must run after the fragment is attached.
            val intent = fragment.activity?.intent ?: return
            // Each call parses a new object from the JSON, so changes to the fragment's objects do
            // not change the intent.
            fragment.corporateProfile = intent.getStringExtra(PROFILE)?.let { Gson().fromJson(it, UserProfile::class.java) }
            fragment.userInfo = intent.getStringExtra(USER_INFO)?.let { Gson().fromJson(it, BookingInfo::class.java) }
        }
    }
}
