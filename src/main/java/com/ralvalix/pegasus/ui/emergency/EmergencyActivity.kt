/*
 * Lists emergency contacts from the repository and edits them in a single form. editing holds the
 * contact being changed, or null for a new one. Save calls saveContact or updateContact depending
 * on that field. The saveResult and deleteResult LiveData both trigger a fresh load, and all
 * errors land in one text view.
 */
package com.ralvalix.pegasus.ui.emergency

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import kotlinx.coroutines.launch
import unnamed.ContactItem
import unnamed.EmergencyAddViewModel
import unnamed.Phone
import unnamed.onClick

/**
 * Emergency contacts: the list (tap a contact to edit it, long-press to delete it) and the form
 * that adds a contact, or saves the one being edited, with the phone in the selected country.
 */
class EmergencyActivity : AppActivity<EmergencyAddViewModel>() {
    /**
     * Null while adding. edit() sets it, and a successful save clears it by calling edit(null).
     */
    private var editing: ContactItem? = null

    override fun getViewModelClass(): Class<EmergencyAddViewModel> = EmergencyAddViewModel::class.java

    override fun getLayoutId(): Int = R.layout.emergency_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.emergency_contacts)
        initToolbar()
        val vm = viewModel
        val error = findViewById<TextView>(R.id.tvContactError)
        vm.selectedCountry.observe(this) { country ->
            findViewById<TextView>(R.id.tvContactCountry).text = country?.let { "${it.mName} (+${it.mCountryCode})" }.orEmpty()
        }
        vm.saveResult.observe(this) { edit(null); loadContacts() }
        vm.deleteResult.observe(this) { loadContacts() }
        // Null values are skipped, so the previous message stays visible.
        vm.errorResId.observe(this) { if (it != null) error.setText(it) }
        // Any delete error shows the same generic server message.
        vm.deleteError.observe(this) { if (it != null) error.setText(R.string.error_server_unavailable) }
        findViewById<Button>(R.id.btnSaveContact).onClick {
            error.text = ""
            val name = findViewById<EditText>(R.id.edtContactName).text.toString().trim()
            // Only digits are kept, so spaces, dashes and a leading plus are dropped. The country
            // ISO is empty when no country is selected.
            val number = findViewById<EditText>(R.id.edtContactPhone).text.toString().filter { it.isDigit() }
            val phone = Phone(number, vm.selectedCountry.value?.mCountryISO.orEmpty())
            val autoAlert = findViewById<CheckBox>(R.id.chkAutoAlert).isChecked
            val contact = editing
            if (contact == null) {
                vm.saveContact(phone, name, autoAlert)
            } else {
                // The edited contact's _id is kept and combined with the new fields from the form.
                vm.updateContact(ContactItem(phone, name, autoAlert, contact._id))
            }
        }
        loadContacts()
    }

    private fun loadContacts() {
        lifecycleScope.launch {
            // A failed load goes to the view model's error handling and leaves the current list as
            // it was.
            val contacts = try {
                viewModel.repository.getContacts().response.orEmpty()
            } catch (e: Exception) {
                viewModel.handleRequestError(e)
                return@launch
            }
            val list = findViewById<LinearLayout>(R.id.contactList)
            // The rows are rebuilt from scratch on every load, so edits and deletions show at
            // once.
            list.removeAllViews()
            contacts.forEach { contact ->
                list.addView(TextView(this@EmergencyActivity).apply {
                    text = "${contact.name}: ${contact.phone?.number.orEmpty()}"
                    setPadding(24, 16, 24, 16)
                    onClick { edit(contact) }
                    // Only contacts with an _id can be deleted. Returning true consumes the long
                    // press, so no click follows it.
                    setOnLongClickListener { contact._id?.let { viewModel.deleteContact(it) }; true }
                })
            }
        }
    }

    /** Fills the form with a contact to edit, or empties it for a new one. */
    private fun edit(contact: ContactItem?) {
        editing = contact
        findViewById<EditText>(R.id.edtContactName).setText(contact?.name.orEmpty())
        findViewById<EditText>(R.id.edtContactPhone).setText(contact?.phone?.number.orEmpty())
        findViewById<CheckBox>(R.id.chkAutoAlert).isChecked = contact?.autoAlert == true
    }
}
