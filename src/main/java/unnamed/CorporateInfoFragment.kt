package unnamed

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import com.ralvalix.pegasus.ui.corporate.CorporateActivity
import com.qupworld.coastcab.R
import kotlinx.android.synthetic.main.corporate_info_frag.*
import javax.inject.Inject

class CorporateInfoFragment @Inject constructor() : BaseMvpFragment<CorporateViewModel>() {

    @JvmField
    @Inject
    var userInfo: BookingInfo? = null
    @JvmField
    @Inject
    var corporateProfile: UserProfile? = null

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so every access uses a safe call.
     */
    private var saveItem: MenuItem? = null
    private var editItem: MenuItem? = null
    /**
     * True when data came from corporateProfile; onBackPressed then skips opening
     * CorporateActivity.
     */
    private var isFromPassenger = false
    /**
     * Set by the edit action; picks the save message over the add message when corporateUpdated
     * emits a profile.
     */
    private var isEditing = false
    /**
     * Sent as "corporateId" by both saveCorporate and confirmRemove; it stays empty until
     * loadCorporate assigns it.
     */
    private var corporateId: String = ""

    override fun getLayoutId(): Int
        = R.layout.corporate_info_frag

    /**
     * Runs from onCreateOptionsMenu so saveItem and editItem exist before their visibility is set.
     * userInfo takes priority; if it is null and corporateProfile or its corporateInfo is null,
     * the method returns early and leaves the fields and corporateId unchanged.
     */
    private fun loadCorporate() {
        if (userInfo != null) {
            setTitleText(userInfo!!.companyInfo?.name!!)
            corporateId = userInfo!!._id!!
            setFieldsEnabled(true)
            saveItem?.isVisible = true
            editItem?.isVisible = false
            isFromPassenger = false
        } else {
            val corporateProfile = corporateProfile ?: return
            val corporateInfo = corporateProfile.corporateInfo ?: return
            setTitleText(corporateInfo.name!!)
            // An existing profile starts read-only; only the edit action re-enables the fields.
            setFieldsEnabled(false)
            // showCorporate then sets the menu items and status label from the stored status.
            showCorporate(corporateInfo)
            corporateId = corporateProfile.passengerInfo?.corporateId!!
            isFromPassenger = true
        }
    }

    private fun setFieldsEnabled(enabled: Boolean) {
        edtAssistantEmail.isEnabled = enabled
        edtJobManager.isEnabled = enabled
        edtDepartment.isEnabled = enabled
        edtCorpDivision.isEnabled = enabled
        edtManagerName.isEnabled = enabled
        edtManagerMail.isEnabled = enabled
        edtCostCenter.isEnabled = enabled
        edtCorpId.isEnabled = enabled
        edtCorpPO.isEnabled = enabled
    }

    /**
     * Revalidates so the save item matches the current text before the keyboard opens.
     */
    private fun startEdit() {
        setFieldsEnabled(true)
        editItem?.isVisible = false
        saveItem?.isVisible = true
        updateSaveEnabled()
        showKeyboard(edtAssistantEmail)
    }

    /**
     * The view model call runs only inside the confirm lambda, and nothing runs when the fragment
     * has no activity.
     */
    private fun confirmRemove() {
        val activity = activity
        if (activity != null) {
            val message = getString(R.string.confirm_remove_corporate)
            activity.showConfirmDialog(message) {
                val params = HashMap<String, Any>()
                params["corporateId"] = corporateId
                getViewModel()!!.removeCorporate(params)
            }
        }
    }

    /**
     * Statuses 0 and 1 both show the edit item and tvRemove and differ only in label and color.
     * Status 2 hides tvRemove. Any other value only blanks the label and leaves the menu items as
     * they were.
     */
    private fun showCorporate(corporateInfo: CorporateInfo) {
        tvStatus.visible()
        when (corporateInfo.status) {
            0 -> {
                tvStatus.text = getString(R.string.inactive)
                tvStatus.setTextColor(Color.parseColor("#D64424"))
                saveItem?.isVisible = false
                editItem?.isVisible = true
                editItem?.isEnabled = true
                tvRemove.visible()
            }
            1 -> {
                tvStatus.text = getString(R.string.inreview)
                tvStatus.setTextColor(Color.parseColor("#E09134"))
                saveItem?.isVisible = false
                editItem?.isVisible = true
                editItem?.isEnabled = true
                tvRemove.visible()
            }
            2 -> {
                tvStatus.text = getString(R.string.active)
                tvStatus.setTextColor(Color.parseColor("#6BA560"))
                saveItem?.isVisible = false
                editItem?.isVisible = true
                tvRemove.gone()
            }
            else -> tvStatus.text = ""
        }

        // The fields are filled after the status branch, whatever the status value.
        edtAssistantEmail.setText(corporateInfo.assistantEmail)
        edtJobManager.setText(corporateInfo.title)
        edtDepartment.setText(corporateInfo.department)
        edtCorpDivision.setText(corporateInfo.corpDivision)
        edtManagerName.setText(corporateInfo.managerName)
        edtManagerMail.setText(corporateInfo.managerEmail)
        edtCostCenter.setText(corporateInfo.costCentre)
        edtCorpId.setText(corporateInfo.corpId)
        edtCorpPO.setText(corporateInfo.corpPO)
    }

    /**
     * Each value is trimmed, and an empty field is sent as an empty string rather than left out.
     */
    private fun saveCorporate() {
        val params = HashMap<String, Any>()
        params["corporateId"] = corporateId
        params["corpId"] = edtCorpId.text.toString().trim()
        params["costCentre"] = edtCostCenter.text.toString().trim()
        params["corpPO"] = edtCorpPO.text.toString().trim()
        params["managerName"] = edtManagerName.text.toString().trim()
        params["managerEmail"] = edtManagerMail.text.toString().trim()
        params["assistantEmail"] = edtAssistantEmail.text.toString().trim()
        params["corpDivision"] = edtCorpDivision.text.toString().trim()
        params["title"] = edtJobManager.text.toString().trim()
        params["department"] = edtDepartment.text.toString().trim()
        getViewModel()!!.updateCorporate(params)
    }

    /**
     * For a new entry, going back opens CorporateActivity before the base handling runs.
     */
    override fun onBackPressed(): Boolean {
        if (!isFromPassenger) {
            startActivity(Intent(activity, CorporateActivity::class.java))
        }
        return super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_edit, menu)
        saveItem = menu.findItem(R.id.actionSave)
        editItem = menu.findItem(R.id.actionEdit)
        // loadCorporate runs here rather than in onViewCreated because it sets the visibility of
        // the menu items.
        loadCorporate()
        // Applies the current validation to the save item just created.
        updateSaveEnabled()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionEdit -> {
                isEditing = true
                startEdit()
            }
            R.id.actionSave -> saveCorporate()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called, and neither is loadCorporate.
        setHasOptionsMenu(true)
        val vm = getViewModel()!!
        // The same hasAdvanceInfo flag decides whether updateSaveEnabled also checks the manager
        // email.
        if (vm.hasAdvanceInfo()) {
            ctlAdvanceInfo.visible()
        } else {
            ctlAdvanceInfo.gone()
        }

        // Every edit revalidates, so the save item follows the email fields as the user types.
        edtAssistantEmail.afterTextChanged { updateSaveEnabled() }
        edtJobManager.afterTextChanged { updateSaveEnabled() }
        edtDepartment.afterTextChanged { updateSaveEnabled() }
        edtCorpDivision.afterTextChanged { updateSaveEnabled() }
        edtManagerName.afterTextChanged { updateSaveEnabled() }
        edtManagerMail.afterTextChanged { updateSaveEnabled() }
        edtCostCenter.afterTextChanged { updateSaveEnabled() }
        edtCorpId.afterTextChanged { updateSaveEnabled() }
        edtCorpPO.afterTextChanged { updateSaveEnabled() }

        getViewModel()?.apply {
            // A non-null profile means the update succeeded. The toast gets a lambda that finishes
            // the activity, and the message depends on isEditing.
            corporateUpdated().observe(this@CorporateInfoFragment, object :
                Observer<UserProfile> {
                override fun onChanged(profile: UserProfile?) {
                    if (profile != null) {
                        val textId =
                            if (isEditing) R.string.corporate_save_success else R.string.corporate_add_success
                        requireActivity().toast(textId) { activity?.finish() }
                    }
                }
            })
            // A result of 1 shows the conflict error and keeps the screen open; any other value,
            // including null, finishes the activity.
            resultCode().observe(this@CorporateInfoFragment, object :
                Observer<Int> {
                override fun onChanged(isExist: Int?) {
                    if (isExist != null && isExist == 1) {
                        activity?.showErrorMessage(R.string.error_corporate_confict, false)
                    } else {
                        activity?.finish()
                    }
                }
            })
        }

        tvRemove.onClick { confirmRemove() }
    }

    /**
     * An empty email field counts as valid; a non-empty one must pass
     * ValidationUtils.isValidEmail. Example: with assistant email "" and manager email "abc", the
     * result is false when advance info is present, because the manager email fails. Without
     * advance info the result is true, because only the assistant email is checked.
     */
    fun updateSaveEnabled() {
        val assistantEmail = edtAssistantEmail.text
        val assistantEmailValid = assistantEmail.isNullOrEmpty() || ValidationUtils.isValidEmail(edtAssistantEmail.text.toString())

        val managerMail = edtManagerMail.text
        val managerMailValid = managerMail.isNullOrEmpty() || ValidationUtils.isValidEmail(edtManagerMail.text.toString())


        val vm = getViewModel()!!
        if (!vm.hasAdvanceInfo()) {
            saveItem?.isEnabled = assistantEmailValid
        } else {
            saveItem?.isEnabled = assistantEmailValid && managerMailValid
        }
    }
}
