/*
 * Shows the app name with its installed version, and the fleet id; HomeViewModel is used only for
 * the fleet id.
 */
package com.ralvalix.pegasus.ui.about

import android.os.Bundle
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.HomeViewModel

/** About: the app's name and version, and the fleet it runs for. */
class AboutActivity : AppActivity<HomeViewModel>() {
    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getLayoutId(): Int = R.layout.about_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.about)
        initToolbar()
        // A failed package lookup and a null versionName both end as an empty version through
        // orEmpty.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // trim removes any surrounding whitespace from the formatted text, for example when the
        // version is empty.
        findViewById<TextView>(R.id.tvAboutApp).text = getString(R.string.about_version, getString(R.string.app_name), version.orEmpty()).trim()
        // A missing fleet id shows as empty text.
        findViewById<TextView>(R.id.tvAboutFleet).text = viewModel.fleetId().orEmpty()
    }
}
