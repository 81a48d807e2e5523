// STAND-IN for Kotlin Android Extensions' synthetic view accessors of layout corporate_info_frag
// (the plugin no longer exists): each name finds its view in the fragment's view by the same id.
package kotlinx.android.synthetic.main.corporate_info_frag

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qupworld.coastcab.R

/**
 * Each view is looked up on every access, and the lookup throws when the fragment has no view. The
 * plugin's accessors cached each view and gave null when there was none.
 */
val Fragment.edtAssistantEmail: EditText get() = requireView().findViewById(R.id.edtAssistantEmail)
val Fragment.edtJobManager: EditText get() = requireView().findViewById(R.id.edtJobManager)
val Fragment.edtDepartment: EditText get() = requireView().findViewById(R.id.edtDepartment)
val Fragment.edtCorpDivision: EditText get() = requireView().findViewById(R.id.edtCorpDivision)
val Fragment.edtManagerName: EditText get() = requireView().findViewById(R.id.edtManagerName)
val Fragment.edtManagerMail: EditText get() = requireView().findViewById(R.id.edtManagerMail)
val Fragment.edtCostCenter: EditText get() = requireView().findViewById(R.id.edtCostCenter)
val Fragment.edtCorpId: EditText get() = requireView().findViewById(R.id.edtCorpId)
val Fragment.edtCorpPO: EditText get() = requireView().findViewById(R.id.edtCorpPO)
val Fragment.tvStatus: TextView get() = requireView().findViewById(R.id.tvStatus)
val Fragment.tvRemove: View get() = requireView().findViewById(R.id.tvRemove)
val Fragment.ctlAdvanceInfo: View get() = requireView().findViewById(R.id.ctlAdvanceInfo)
