/*
 * Builds the account tab. When the view is created it fills the user header from the view model,
 * makes menu rows open their matching screens, and shows or hides optional rows based on view
 * model flags: service availability, calling options, fare config, membership and pricing.
 * bindUserInfo runs once during setup and again on each UserInfoChangedEvent, so the header
 * refreshes without rebuilding the view. When the view model has no user, the host activity is
 * finished.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralvalix.pegasus.ui.about.AboutActivity
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuInboxActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuPaymentActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MyBookActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.profile.ProfileActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.qupworld.coastcab.R
import com.qupworld.lib.ui.TextView
import com.squareup.otto.Subscribe
import javax.inject.Inject

class AccountFragment @Inject internal constructor() : BaseMvpFragment<HomeViewModel>() {

    /**
     * Both callbacks return false, which lets Glide carry on with its default handling: on success
     * it sets the bitmap into the target, and on failure its normal error handling proceeds.
     */
    private class ImageLoadListener : RequestListener<String, Bitmap> {
        override fun onException(e: Exception?, model: String, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is bound before any rows are wired. If the user is null, bindUserInfo
        // finishes the activity, but the rest of this method still runs.
        bindUserInfo(viewModel?.getUser())
        // Three views open the same profile screen: the avatar, the name text and the view-profile
        // text.
        onClick(view.findViewById(ViewIds.imvAvatarProfile)) {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        onClick(view.findViewById(ViewIds.tvTextPersonal)) {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        onClick(view.findViewById(ViewIds.tvTextViewProfile)) {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        onClick(view.findViewById(ViewIds.tvPromo)) {
            // The promo screen gets the current pickup address. It is started for a result with
            // request code 33, so any result handler must check for that same code.
            val promoRequest = PromoRequest("home", "", viewModel!!.getPickupLocation().address, null)
            startActivityForResult(PromoActivity.createIntent(requireActivity(), promoRequest), 33)
        }
        onClick(view.findViewById(ViewIds.tvRefer)) {
            startActivity(Intent(activity, ReferActivity::class.java))
        }
        // When the service is unavailable, the emergency row and its divider view3 are hidden, and
        // no tap handler is set on the row.
        if (viewModel!!.isServiceAvailable()) {
            onClick(view.findViewById(ViewIds.tvEmergency)) {
                startActivity(Intent(activity, EmergencyActivity::class.java))
            }
        } else {
            hide(view.findViewById(ViewIds.tvEmergency))
            hide(view.findViewById(ViewIds.view3))
        }
        onClick(view.findViewById(ViewIds.tvAbout)) {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        // The help centre entry is shown when either calling option is available
        if (!viewModel!!.isCallCCVoipEnabled() && !viewModel!!.isCallCcAvailable()) {
            hide(view.findViewById(ViewIds.tvSupport))
            hide(view.findViewById(ViewIds.view5))
        } else {
            show(view.findViewById(ViewIds.tvSupport))
            show(view.findViewById(ViewIds.view5))
            // isCallCcAvailable is read again when the row is tapped, not at bind time, and passed
            // as the last argument to startSupportChat.
            onClick(view.findViewById(ViewIds.tvSupport)) {
                startSupportChat(
                        viewModel!!.getSipCountryCode(),
                        viewModel!!.getUserEmail(),
                        getString(R.string.help_centre),
                        viewModel!!.isCallCcAvailable()
                )
            }
        }
        // The quests rows appear only when a fare config exists, availableOnPax is true and
        // urlOfPax is non-empty. If getFareConfig returns null, neither branch runs, so these rows
        // keep whatever visibility the layout gives them.
        viewModel!!.getFareConfig()?.let { fareConfig ->
            val url = fareConfig.urlOfPax
            if (fareConfig.availableOnPax && !url.isNullOrEmpty()) {
                show(view.findViewById(ViewIds.viewQuests))
                show(view.findViewById(ViewIds.tvQuests))
                show(view.findViewById(ViewIds.tvTagNew))
                onClick(view.findViewById(ViewIds.tvQuests)) {
                    startActivity(Intent(activity, EventsActivity::class.java))
                }
                // The translated "quests" label is used when translate returns non-null; otherwise
                // the label falls back to the string resource.
                view.findViewById<TextView>(ViewIds.tvQuests).text = viewModel!!.translate("quests")
                        ?: getString(R.string.quests)
            } else {
                hide(view.findViewById(ViewIds.viewQuests))
                hide(view.findViewById(ViewIds.tvQuests))
                hide(view.findViewById(ViewIds.tvTagNew))
            }
        }
        // A null membership fails the comparison with true, so it is treated the same as an
        // inactive one.
        if (viewModel!!.getMembership()?.isActive == true) {
            show(view.findViewById(ViewIds.tvMemberShip))
            show(view.findViewById(ViewIds.viewMember))
            onClick(view.findViewById(ViewIds.tvMemberShip)) {
                startPointActivity()
            }
        } else {
            hide(view.findViewById(ViewIds.tvMemberShip))
            hide(view.findViewById(ViewIds.viewMember))
        }
        bindMenuItems()
        onClick(view.findViewById(ViewIds.tv_language)) {
            // Recreate the screen so the chosen language is applied
            LanguageManager.showLanguageDialog(requireContext(), AppConfigProvider.getLanguages(requireContext(), "coastcab")) {
                activity?.recreate()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(user: User?) {
        // The elvis branch runs only when user is null, because the let block ends in an if
        // statement and so always yields Unit.
        user?.let { userInfo ->
            requireView().findViewById<TextView>(ViewIds.tvTextPersonal).text = String.format("%s %s", userInfo.firstName, userInfo.lastName)
            // Only rank 1 shows the VIP badge; every other rank hides it.
            if (userInfo.rank == 1) {
                show(requireView().findViewById(ViewIds.imvVIP))
            } else {
                hide(requireView().findViewById(ViewIds.imvVIP))
            }
            val supportId = userInfo.supportId
            // A non-empty support id is shown as the label, a colon, then the id, together with a
            // divider and a copy icon. A null or empty id hides all three views.
            if (!supportId.isNullOrEmpty()) {
                show(requireView().findViewById(ViewIds.tvSupportId))
                show(requireView().findViewById(ViewIds.view6))
                show(requireView().findViewById(ViewIds.imvCopy))
                requireView().findViewById<TextView>(ViewIds.tvSupportId).text = String.format(
                        "%s:%s",
                        getString(R.string.support_id),
                        userInfo.supportId
                )
                onClick(requireView().findViewById(ViewIds.imvCopy)) {
                    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The copy icon puts the id on the clipboard under the label SupportId and
                    // confirms with a short toast.
                    val clip = ClipData.newPlainText("SupportId", userInfo.supportId)
                    clipboard.setPrimaryClip(clip)
                    requireActivity().showToast(R.string.copied, false)
                }
            } else {
                hide(requireView().findViewById(ViewIds.imvCopy))
                hide(requireView().findViewById(ViewIds.view6))
                hide(requireView().findViewById(ViewIds.tvSupportId))
            }
            // The avatar loads only when its path is non-empty, using a URL built with the view
            // model's auth key. When it is empty, the image view keeps whatever it was already
            // showing.
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                val avatarUrl = userInfo.avatar?.buildUrl(viewModel!!.getAuthKey())
                val avatarRequest = Glide.with(activity).load(avatarUrl).asBitmap()
                avatarRequest.listener(ImageLoadListener())
                avatarRequest.into(requireView().findViewById<ImageView>(ViewIds.imvAvatarProfile))
            }
        } ?: activity?.finish()
    }

    /**
     * Clears away the activity, payment and inbox rows and their dividers when pricing is
     * disabled. Their tap handlers are attached in either case.
     */
    private fun bindMenuItems() {
        if (!viewModel!!.isPricingEnabled()) {
            hide(requireView().findViewById(ViewIds.tvMyActivity))
            hide(requireView().findViewById(ViewIds.viewMyActivity))
            hide(requireView().findViewById(ViewIds.tvPayment))
            hide(requireView().findViewById(ViewIds.viewPayment))
            hide(requireView().findViewById(ViewIds.tvInbox))
            hide(requireView().findViewById(ViewIds.viewInbox))
        }
        onClick(requireView().findViewById(ViewIds.tvMyActivity)) { startActivity(Intent(context, MyBookActivity::class.java)) }
        onClick(requireView().findViewById(ViewIds.tvPayment)) { startActivity(Intent(context, MenuPaymentActivity::class.java)) }
        onClick(requireView().findViewById(ViewIds.tvInbox)) { startActivity(Intent(context, MenuInboxActivity::class.java)) }
    }

    /**
     * This is an otto event subscriber. It re-reads the user from the view model and rebinds the
     * header and the support-id views.
     */
    @Subscribe
    fun onUserInfoChanged(model: UserInfoChangedEvent) {
        bindUserInfo(viewModel?.getUser())
    }

    /**
     * Opens the points screen from the membership row.
     */
    private fun startPointActivity() = startActivity(Intent(requireContext(), PointActivity::class.java))

    /**
     * Supplies the layout the base fragment inflates for this tab.
     */
    override fun getLayoutResId(): Int {
        return R.layout.account_tab
    }

}
