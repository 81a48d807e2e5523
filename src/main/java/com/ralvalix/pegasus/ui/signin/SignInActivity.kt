/*
 * Switches one layout between the welcome, phone, code and country panels, showing only the panel
 * whose key matches the view model's stepState. Each action asks the view model for a step change
 * or a verifyPhone call and reacts to the LiveData it returns. The final sign-in reply arrives
 * separately, as a LoginEvent delivered to onLogin through the Otto subscription. Error text goes
 * to the phone panel or the code panel, whichever the failure belongs to.
 */
package com.ralvalix.pegasus.ui.signin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.squareup.otto.Subscribe
import unnamed.AppUtils
import unnamed.Country
import unnamed.LoginEvent
import unnamed.SignInViewModel
import unnamed.gone
import unnamed.visible

/**
 * Sign-in by phone, in SignInViewModel's steps: 4 welcome, 1 phone and country, 2 verification
 * code, 3 country list. The phone is checked with libphonenumber, then a code is sent
 * (verifyPhone without a code) and checked (with it); a checked code signs in, and the signed-in
 * answer (a LoginEvent) opens home. A referral kept by QUpReferrer signs in by itself.
 */
class SignInActivity : AppActivity<SignInViewModel>() {
    override fun getViewModelClass(): Class<SignInViewModel> = SignInViewModel::class.java

    override fun getLayoutId(): Int = R.layout.sign_in_act

    /**
     * Keys are stepState values; a step with no key here hides every panel.
     */
    private val steps by lazy {
        mapOf(4 to R.id.layoutSignInWelcome, 1 to R.id.layoutSignInPhone, 2 to R.id.layoutSignInVerify, 3 to R.id.layoutSignInCountries)
    }
    /**
     * Looked up again on every access rather than cached.
     */
    private val phone get() = findViewById<EditText>(R.id.edtSignInPhone)
    private val code get() = findViewById<EditText>(R.id.edtSignInCode)
    private val phoneError get() = findViewById<TextView>(R.id.tvSignInPhoneError)
    private val codeError get() = findViewById<TextView>(R.id.tvSignInCodeError)
    private lateinit var countries: ArrayAdapter<Country>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = viewModel
        // Starts empty and is filled by countryList.
        countries = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        findViewById<ListView>(R.id.lvSignInCountries).apply {
            adapter = countries
            // The tapped country goes to the view model, which decides the next step.
            setOnItemClickListener { _, _, position, _ -> countries.getItem(position)?.let { vm.selectCountry(it) } }
        }
        vm.stepState.observe(this) { step -> steps.forEach { (s, id) -> findViewById<View>(id).visibility = if (s == step) View.VISIBLE else View.GONE } }
        // Each emission replaces the whole list, so filtered results never mix with earlier ones.
        vm.countryList.observe(this) { list -> countries.clear(); countries.addAll(list) }
        vm.selectedCountry.observe(this) { c -> findViewById<Button>(R.id.btnSignInCountry).text = c?.toString() ?: "" }
        // A referral's phone fills the field only when it is empty, so a typed number is never
        // overwritten.
        vm.referrerInfo.observe(this) { info -> if (phone.text.isEmpty()) phone.setText(info[0]) }

        findViewById<View>(R.id.btnSignInStart).setOnClickListener { vm.setStepOne() }
        findViewById<View>(R.id.btnSignInCountry).setOnClickListener { vm.setStepThree() }
        findViewById<View>(R.id.btnSignInNext).setOnClickListener { sendCode() }
        findViewById<View>(R.id.btnSignInVerify).setOnClickListener { checkCode() }
        // Only afterTextChanged acts: every edit sends the full search text to filterCountries.
        findViewById<EditText>(R.id.edtSignInCountrySearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = vm.filterCountries(s.toString())
        })

        // A referral that applies replaces the welcome step; otherwise welcome is shown.
        if (!vm.applyReferrer(this)) vm.setStepFour()
    }

    /** Step 1: a number valid for the chosen country gets a code sent to it. */
    private fun sendCode() {
        // With no country chosen the region is null, and libphonenumber then parses only numbers
        // written with a leading +.
        val iso = viewModel.selectedCountry.value?.mCountryISO
        val util = PhoneNumberUtil.getInstance()
        // A number that cannot be parsed counts as invalid instead of throwing.
        val valid = try {
            util.isValidNumber(util.parse(phone.text.toString(), iso))
        } catch (e: NumberParseException) {
            false
        }
        if (!valid) return showError(phoneError, getString(R.string.error_phone_number_invalid))
        phoneError.gone()
        // A null code asks for a code to be sent. Result 2 means it was sent; anything else is
        // shown on the phone panel.
        viewModel.verifyPhone(phone.text.toString(), AppUtils.getDeviceId(this), null).observe(this) { result ->
            if (result == 2) {
                findViewById<TextView>(R.id.tvSignInCodeSent).text = getString(R.string.sign_in_code_sent, phone.text)
                viewModel.setStepTwo()
            } else {
                showError(phoneError, verifyMessage(result))
            }
        }
    }

    /** Step 2: a checked code signs in with it. */
    private fun checkCode() {
        val entered = code.text.toString()
        val device = AppUtils.getDeviceId(this)
        // With a code, result 1 means it matched and sign-in proceeds with the same device id;
        // other results go to the code panel.
        viewModel.verifyPhone(phone.text.toString(), device, entered).observe(this) { result ->
            if (result == 1) {
                codeError.gone()
                // The outcome is not read here; it arrives as a LoginEvent in onLogin.
                viewModel.submitPhone(phone.text.toString(), device, "", entered, null, this, null, null)
            } else {
                showError(codeError, verifyMessage(result))
            }
        }
    }

    /**
     * Unlisted results, such as 0 or -1, fall back to the invalid-number text.
     */
    private fun verifyMessage(result: Int): String = getString(
        when (result) {
            -3 -> R.string.error_phone_existed
            -4 -> R.string.error_phone_bound
            -5 -> R.string.error_verify_code_invalid
            else -> R.string.error_phone_number_invalid
        }
    )

    @Subscribe
    fun onLogin(event: LoginEvent) {
        // Loading is hidden on every outcome, success or not.
        viewModel.hideLoading()
        if (event.isSuccess) {
            startActivity(HomeActivity.newIntent(this, "SignIn"))
            finish()
        } else if (event.error?.code == "VERIFY_CODE_SENT") {
            // A referral's phone that this device has not signed in with yet: the code was sent.
            findViewById<TextView>(R.id.tvSignInCodeSent).text = getString(R.string.sign_in_code_sent, phone.text)
            viewModel.setStepTwo()
        } else {
            // The error goes to the code panel while step 2 shows, and to the phone panel
            // otherwise.
            val target = if (viewModel.stepState.value == 2) codeError else phoneError
            showError(target, getString(R.string.error_sign_in_failed, event.error?.code))
        }
    }

    private fun showError(view: TextView, text: String) {
        view.text = text
        view.visible()
    }

    override fun onBackPressed() {
        // True means the view model moved back a step itself; false lets the activity close.
        if (!viewModel.handleBack()) super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The view model gets the results, together with this activity, after the base handling.
        viewModel.onPermissionsResult(this, permissions, grantResults)
    }
}
