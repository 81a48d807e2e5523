/*
 * Renders the receipt of a completed delivery booking, with driver rating, tipping and emailing
 * the receipt. onViewCreated wires presenter LiveData, the bottom sheet and the listeners, then
 * bindDeliveryReceipt fills the screen, and canAddTip and isTipEligible decide the tip views.
 * Preset tips, custom tips and the driver rating bar all lead into openRatingActivity, which sends
 * the receipt, stars, tip and checked radio id to the rating screen. The ratingSubmitted flag, set
 * in onActivityResult and cleared by each consumer, stops the reset of those controls from
 * reopening that screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity;
import com.ralvalix.pegasus.ui.rating.RatingActivity;
import com.qupworld.coastcab.R;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Fragment render view for receipt delivery detail
 */
public final class ReceiptDeliveryDetailFragment extends BaseMvpFragment<ReceiptDeliveryDetailPresenter> {
    /**
     * Booking shown here. onViewCreated returns early when it is null, and most helpers read this
     * field directly instead of taking a parameter.
     */
    @Inject public BookingAddress receipt;

    /**
     * Created in onViewCreated and read by BottomSheetStateAction on every state change.
     */
    private BottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Only read in onActivityResult, where null skips StripeHelper.
     */
    private Stripe stripe;
    /**
     * Kept from onCreateOptionsMenu so the bottom sheet can hide it while expanded. It is null
     * until the menu is built.
     */
    private MenuItem mailMenuItem;
    /**
     * Email to send the receipt to
     */
    private String email;
    /**
     * Value of tip
     */
    private Double tipAmount = -1d;
    /**
     * Max time allow add tips after completed, actual 3 days
     */
    private final int tipWindowMillis = 72 * 60 * 60 * 1000;
    /**
     * Tip values of the preset options
     */
    private double tip5, tip10, tip15;
    /**
     * Flag submit rating
     */
    private boolean ratingSubmitted;

    /**
     * Empty injectable constructor. The receipt is field-injected and the presenter comes from the
     * base fragment.
     */
    @Inject public ReceiptDeliveryDetailFragment() {
    }

    /**
     * tipAmount is stored first, because openRatingActivity copies it into the model it sends.
     */
    private void setTipAndRate(double value) {
        tipAmount = value;
        openRatingActivity();
    }

    private void navigateHomeIfRoot() {
        if (getActivity() == null) return;
        // HomeActivity starts only when the host activity was not launched for a result. Otherwise
        // nothing happens.
        if (getActivity().getCallingActivity() == null) {
            if (getActivity() != null) getActivity().startActivity(new Intent(getActivity(), HomeActivity.class).putExtra("from", 1));
        }
    }

    /**
     * Get tip corresponding to the booking currency
     *
     * @param results  List of tip options
     * @return Tip picked from list
     */
    private TipOption findMatchingTipOption(ArrayList<TipOption> results) {
        // Result is the first option whose currency ISO equals the receipt's, or null when none
        // match or the list is empty. With no receipt, options with a null currency match. The
        // inner scan does not use item, so each outer pass recomputes the same value. For example,
        // [USD 2, EUR 3, EUR 5] with a EUR receipt gives EUR 3.
        TipOption result = null;

        for (TipOption item : results) {
            ArrayList<TipOption> list = new ArrayList<>();
            for (TipOption element : results) {
                if (Objects.equals(receipt == null ? null : receipt.getCurrencyISO(), element.getCurrencyISO())) {
                    list.add(element);
                }
            }

            // getOrNull returns null for an empty match list instead of throwing.
            result = CollectionsKt.getOrNull(list, 0);
        }

        return result;
    }

    /**
     * Maps the first requested payment type to a drawable by checking fixed codes in order. The
     * wallet code picks the branded icon when card branding is enabled. A null or unlisted type
     * falls back to the icon for the credit card's type, and a missing card passes a null type to
     * getCardIconRes.
     */
    private int getPaymentIconRes(BookingAddress receipt) {
        int cardIconRes;
        boolean isCardBrandEnabled = getPresenter().isCardBrandEnabled();
        final Integer rqPaymentType = receipt.getFirstRqPaymentType();

        if (rqPaymentType != null && rqPaymentType == 20) {
            cardIconRes = R.drawable.ic_vipps;
        } else {
            if (rqPaymentType != null && rqPaymentType == PaymentPresenter.CASH) {
                cardIconRes = R.drawable.ic_cash;
            } else if (rqPaymentType != null && rqPaymentType == 14) {
                cardIconRes = R.drawable.ic_tng_wallet;
            } else if (rqPaymentType != null && rqPaymentType == 5) {
                cardIconRes = R.drawable.ic_direct;
            } else if (rqPaymentType != null && rqPaymentType == 7) {
                cardIconRes = R.drawable.ic_pre_paid;
            } else if (rqPaymentType != null && rqPaymentType == 6) {
                cardIconRes = R.drawable.ic_extenal;
            } else if (rqPaymentType != null && rqPaymentType == 8) {
                cardIconRes = R.drawable.ic_qr_code;
            } else if (rqPaymentType != null && rqPaymentType == PaymentPresenter.WALLET) {
                cardIconRes = isCardBrandEnabled ? R.drawable.ic_wallet_brand : R.drawable.ic_wallet;
            } else {
                final PaymentCard cardInfo = receipt.getCreditInfo();
                final String cardType = cardInfo == null ? null : cardInfo.getCardType();

                cardIconRes = ViewUtils.getCardIconRes(cardType, isCardBrandEnabled);
            }
        }

        return cardIconRes;
    }

    /**
     * Open package info activity
     *
     * @param index of package in [0; number of package]
     */
    private void openPackageInfoDetail(int index) {
        // Intent for the receipt and the chosen package index. Request code 0 has no dedicated
        // branch in onActivityResult.
        final Intent intent = PackageInfoDetailActivity.Companion.createIntent(
                requireActivity(),
                receipt,
                index
        );

        startActivityForResult(intent, 0);
    }

    private void openRatingActivity() {
        // Skipped when ratingSubmitted is set. onActivityResult and the rdbMore branch set that
        // flag so the change events caused by resetting the controls are absorbed.
        if (!ratingSubmitted) {
            // Stars default to 0 when the view or the bar is absent.
            final RatingBar ratingBar = getView() == null ? null : (RatingBar) getView().findViewById(ViewIds.rtbDriver);
            final float driverRating = ratingBar == null ? 0f : ratingBar.getRating();

            // A null tip becomes -1, the same value the radio listener stores when no tip is
            // selected.
            final double tipAmount = this.tipAmount == null ? -1d : this.tipAmount;
            // -1 when no tip radio is checked.
            final int checkRadio = ((RadioGroup) getView().findViewById(ViewIds.rdgTips)).getCheckedRadioButtonId();
            final RatingModel model = new RatingModel(
                    receipt,
                    driverRating,
                    tipAmount,
                    checkRadio
            );

            // Request code 11 is matched in onActivityResult, which resets the rating bar and the
            // tip radios after the rating screen returns.
            startActivityForResult(
                    new Intent(getActivity(), RatingActivity.class).putExtra("MODEL", model),
                    11
            );
        }

        // Cleared on every call, so a set flag suppresses exactly one opening.
        ratingSubmitted = false;
    }

    /**
     * Bind content for delivery receipt view
     */
    private void bindDeliveryReceipt(BookingAddress receipt) {
        /*
         * Set toolbar title, shop for you or delivery
         */

        if (Objects.equals(receipt.getDeliveryInfo() == null ? null : receipt.getDeliveryInfo().isShopForYou(), Boolean.TRUE)) {
            final String title = getString(R.string.shop_for_you);

            setToolbarTitle(title);
        } else {
            // The presenter's translation for delivery wins. Without a presenter or a translation,
            // the bundled book_delivery string is used.
            final String title = getPresenter() == null ? null : getPresenter().getTranslation("delivery");

            setToolbarTitle(title == null ? getString(R.string.book_delivery) : title);
        }

        // Tip buttons are filled first. The tip section's final visibility is decided later in
        // onViewCreated by canAddTip.
        bindTipOptions();
        // These avatar views stay hidden. The driver block below uses the imvDriverAvatar1 and
        // pgAvatarDriver1 pair instead.
        ViewUtils.hide(getView().findViewById(ViewIds.imvDriverAvatar));
        ViewUtils.hide(getView().findViewById(ViewIds.pgAvatarDriver));

        final Calendar currentCal = Calendar.getInstance();
        final Calendar bookDateCal = Calendar.getInstance();
        // Parsed only for the day comparison. The displayed text is formatted separately from the
        // raw string, with an empty string for null.
        final Date bookDate = DateFormatter.INSTANCE.parseDate(receipt.getCompletedTime());
        bookDateCal.setTimeInMillis(bookDate.getTime());
        final int currentDate = currentCal.get(Calendar.DAY_OF_MONTH);

        // Calendar is lenient, so day-of-month + 1 rolls over: day 31 of a 31-day month becomes
        // day 1 and the month advances. The tomorrow branch then compares against that advanced
        // month and its year.
        currentCal.set(Calendar.DAY_OF_MONTH, currentDate + 1);
        final int tomorrowDate = currentCal.get(Calendar.DAY_OF_MONTH);
        final int bookDAY = bookDateCal.get(Calendar.DATE);

        // Today is checked against fresh Calendar instances, not currentCal, which has already
        // moved one day forward.
        if (currentDate == bookDAY && Calendar.getInstance().get(Calendar.MONTH) == bookDateCal.get(Calendar.MONTH)
                && Calendar.getInstance().get(Calendar.YEAR) == bookDateCal.get(Calendar.YEAR)) {
            ((TextView) getView().findViewById(ViewIds.tv_time)).setText(
                    String.format("%s (%s)",
                                  DateFormatter.INSTANCE.formatDate(receipt.getCompletedTime() == null ? "" : receipt.getCompletedTime(), null, getPresenter().is24Hour()),
                                  getString(R.string.today)
                    )
            );
        } else if (tomorrowDate == bookDateCal.get(Calendar.DAY_OF_MONTH) && currentCal.get(
                Calendar.MONTH) == bookDateCal.get(Calendar.MONTH) && currentCal.get(Calendar.YEAR) == bookDateCal.get(Calendar.YEAR)) {
            ((TextView) getView().findViewById(ViewIds.tv_time)).setText(
                    String.format("%s (%s)",
                                  DateFormatter.INSTANCE.formatDate(receipt.getCompletedTime() == null ? "" : receipt.getCompletedTime(), null, getPresenter().is24Hour()),
                                  getString(R.string.tomorrow)
                    )
            );
        } else {
            ((TextView) getView().findViewById(ViewIds.tv_time)).setText(
                    DateFormatter.INSTANCE.formatDate(receipt.getCompletedTime() == null ? "" : receipt.getCompletedTime(), null, getPresenter().is24Hour()));
        }

        ((TextView) getView().findViewById(ViewIds.tv_order_id)).setText(String.format("#%s", receipt.getBookId()));
        // The tip question shows the symbol of the receipt's currency.
        final CharSequence title = getString(
                R.string.question_ask_for_tip,
                CurrencyFormatter.companion.getCurrency(receipt.getCurrencyISO()).getSymbol()
        );

        ((TextView) getView().findViewById(ViewIds.tvTitleAddTip)).setText(title);

        /*
         * Show driver info for receipt delivery
         */
        final CharSequence driverInfo = receipt.getDriverFirstOrFullName();

        // The driver block shows only when a name is present. An empty vehicle type or plate hides
        // just that line.
        if (!TextUtils.isEmpty(driverInfo)) {
            ViewUtils.show(getView().findViewById(ViewIds.ctlDriverInfo));
            ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tvName)).setText(driverInfo);
            if (!TextUtils.isEmpty(receipt.getVehicleType())) {
                ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tvCarInfo)).setText(receipt.getVehicleType());
            } else {
                ViewUtils.hide(getView().findViewById(ViewIds.tvCarInfo));
            }

            if (!TextUtils.isEmpty(receipt.getPlateNumber())) {
                ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tvLicensePlate)).setText(receipt.getPlateNumber());
            } else {
                ViewUtils.hide(getView().findViewById(ViewIds.tvLicensePlate));
            }

            // An avatar URL is built only when the receipt has an avatar, on the presenter's image
            // server.
            final String urlAvatar = receipt.getAvatar() == null ? null : ViewUtils.buildAvatarUrl(receipt.getAvatar(), getPresenter().getImageServer());

            // Glide loads the avatar as a bitmap. Both callbacks hide the progress view and return
            // false, so Glide still hands the image or the error to the target view.
            if (!TextUtils.isEmpty(urlAvatar)) {
                Glide.with(getActivity())
                           .load(urlAvatar)
                           .asBitmap()
                           .listener(new RequestListener<String, Bitmap>() {
                               @Override public boolean onException(
                                       Exception e,
                                       String model,
                                       Target<Bitmap> target,
                                       boolean isFirstResource
                               ) {
                                   ViewUtils.hide(getView().findViewById(ViewIds.pgAvatarDriver1));
                                   return false;
                               }

                               @Override public boolean onResourceReady(
                                       Bitmap resource,
                                       String model,
                                       Target<Bitmap> target,
                                       boolean isFromMemoryCache,
                                       boolean isFirstResource
                               ) {
                                   ViewUtils.hide(getView().findViewById(ViewIds.pgAvatarDriver1));
                                   return false;
                               }
                           })
                           .into((ImageView) getView().findViewById(ViewIds.imvDriverAvatar1));
            } else {
                // Without an avatar URL, the progress view is hidden at once.
                ViewUtils.hide(getView().findViewById(ViewIds.pgAvatarDriver1));
            }
        } else {
            // Without a driver name, the whole driver block is hidden and no avatar is loaded.
            ViewUtils.hide(getView().findViewById(ViewIds.ctlDriverInfo));
        }

        ((TextView) getView().findViewById(ViewIds.tv_fare_value)).setText(
                CurrencyFormatter.companion.formatPrice(
                        receipt.getCurrencyISO(),
                        receipt.getTotal()
                )
        );

        /*
         * Show earn point from delivery receipt
         */
        if (receipt.getPointsEarned() > 0) {
            ((TextView) getView().findViewById(ViewIds.tvPointValue)).setText(
                    getString(
                            R.string.points,
                            "+" + receipt.getPointsEarned()
                    )
            );
            // Reached only for points above 0, whose value was just set as "+" plus the number,
            // for example +15.
            ViewUtils.show(getView().findViewById(ViewIds.tvPoint));
            ViewUtils.show(getView().findViewById(ViewIds.tvPointValue));
            ViewUtils.show(getView().findViewById(ViewIds.viewPoint));
        } else {
            // Zero or negative points hide the label, the value and the separator.
            ViewUtils.hide(getView().findViewById(ViewIds.tvPoint));
            ViewUtils.hide(getView().findViewById(ViewIds.tvPointValue));
            ViewUtils.hide(getView().findViewById(ViewIds.viewPoint));
        }

        /*
         * Get driver rating from receipt delivery
         */
        if (receipt.getDriverRate() != 0) {
            // A nonzero stored rate means the driver was already rated, so the read-only rating
            // block is shown and filled.
            ViewUtils.show(getView().findViewById(ViewIds.viewRatted));
            bindDriverRating(receipt.getDriverRate(), receipt.getRatingComment());
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.viewRatted));
        }

        ///set payment icon and name payment
        bindPaymentStatus(receipt);

        //add view person info
        addDeliveryPersonRows(receipt);

        // The booking's additional services, one row each.
        AdditionalServicesAdapter services = new AdditionalServicesAdapter(requireActivity(), receipt.getCurrencyISO());
        // The adapter only produces row views. Each row is appended to llServices in order, and a
        // null list gives no rows.
        if (receipt.getServices() != null) services.addAll(receipt.getServices());
        LinearLayout servicesView = getView().findViewById(R.id.llServices);
        for (int i = 0; i < services.getCount(); i++) servicesView.addView(services.getView(i, null, servicesView));
    }

    /**
     * Picks the payment line from paymentStatus. Pending and partial show a status line plus the
     * method label and icon. Any other value is handled by the transaction-status switch further
     * down.
     */
    private void bindPaymentStatus(final BookingAddress receipt) {
        ///set payment icon and name payment
        if (Objects.equals(receipt.getPaymentStatus(), "pending")) {
            // if pending payment
            ViewUtils.show(getView().findViewById(ViewIds.tv_partial_payment));
            ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(R.string.pending_payment);

            // Payment method label
            ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setText(
                    Book.Companion.getPaymentLabel(requireContext(), receipt.getFirstRqPaymentType(), receipt.getWalletName()));

            // Fallback resource passed with the receipt's icon URL and the image server to
            // loadPaymentIcon.
            final int cardResIcon = getPaymentIconRes(receipt);

            ViewUtils.loadPaymentIcon(
                    (TextView) getView().findViewById(ViewIds.tv_payment_method),
                    getPresenter().getImageServer(),
                    receipt.getIconUrl(),
                    cardResIcon,
                    0
            );
        } else if (Objects.equals(receipt.getPaymentStatus(), "partial")) {
            ViewUtils.show(getView().findViewById(ViewIds.tv_partial_payment));

            // The partial message combines the amount charged, the total and the status label,
            // each formatted in the receipt's currency and rendered as compact HTML.
            final CharSequence amount = CurrencyFormatter.companion.formatPrice(
                    receipt.getCurrencyISO(),
                    receipt.getTotalCharged()

            );

            final CharSequence total = CurrencyFormatter.companion.formatPrice(
                    receipt.getCurrencyISO(),
                    receipt.getTotal()
            );

            final CharSequence error = BookingAddress.Companion.getStatusLabel(
                    requireContext(),
                    receipt.getTransactionStatus(),
                    receipt.getCanceller(),
                    receipt.getWalletName()
            );

            ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(
                    HtmlCompat.fromHtml(
                            getString(
                                    R.string.partail_payment_message,
                                    amount,
                                    total,
                                    error
                            ),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
            );

            ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setText(
                    Book.Companion.getPaymentLabel(requireContext(), receipt.getFirstRqPaymentType(), receipt.getWalletName()));

            // Same icon choice as the pending branch.
            int res = getPaymentIconRes(receipt);

            ViewUtils.loadPaymentIcon(
                    (TextView) getView().findViewById(ViewIds.tv_payment_method),
                    getPresenter().getImageServer(),
                    receipt.getIconUrl(),
                    res,
                    0
            );
        } else {
            // For other payment statuses, the transaction status lowercased with Locale.US selects
            // the view. Null becomes an empty string and so reaches the default branch.
            final boolean isCardBrandEnabled = getPresenter().isCardBrandEnabled();
            final String paymentResult = BookingAddress.Companion.getStatusLabel(
                    requireContext(),
                    receipt.getTransactionStatus(),
                    receipt.getCanceller(),
                    receipt.getWalletName()
            );

            final String transactionStatus = receipt.getTransactionStatus();

            switch (transactionStatus == null ? "" : transactionStatus.toLowerCase(Locale.US)) {
                /*Payment Error*/
                case "incident":
                case "noshow":
                case "canceled":

                    // Error outcomes show the status label and hide the payment method line
                    // entirely.
                    ViewUtils.show(getView().findViewById(ViewIds.tv_partial_payment));
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ViewUtils.hide(getView().findViewById(ViewIds.tv_payment_method));
                    break;
                case "paxwallet":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    // The wallet icon follows the card-brand setting, as in getPaymentIconRes.
                    if (isCardBrandEnabled) {
                        ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_wallet_brand,
                                0,
                                0,
                                0
                        );
                    } else {
                        ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_wallet,
                                0,
                                0,
                                0
                        );
                    }
                    break;
                case "tngewallet":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_tng_wallet,
                            0,
                            0,
                            0
                    );
                    break;
                // Cash, cash by sender and cash by recipient share the cash icon. Named methods
                // set the status text and change only the icon of the method line.
                case "cash":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_cash,
                            0,
                            0,
                            0
                    );
                    break;
                case "directbilling":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_direct,
                            0,
                            0,
                            0
                    );
                    break;
                case "fleetcard":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_extenal,
                            0,
                            0,
                            0
                    );
                    break;

                case "cashbysender":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_cash,
                            0,
                            0,
                            0
                    );
                    break;
                case "cashbyrecipient":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_cash,
                            0,
                            0,
                            0
                    );
                    break;
                case "prepaid":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_pre_paid,
                            0,
                            0,
                            0
                    );
                    break;
                case "qrcode":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_qr_code,
                            0,
                            0,
                            0
                    );
                    break;
                case "vippsewallet":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_vipps,
                            0,
                            0,
                            0
                    );
                    break;
                // Apple Pay sets only the status text and leaves the method line as laid out.
                case "applepay":
                    ((TextView) getView().findViewById(ViewIds.tv_partial_payment)).setText(paymentResult);
                    break;
                // Any unlisted status, including an empty one, shows as a personal card with the
                // icon for the stored card type.
                default:
                    ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tv_payment_method)).setText(getString(R.string.personal_card));
                    final int cardResIcon = ViewUtils.getCardIconRes(receipt.getCreditInfo() == null ? null : receipt.getCreditInfo().getCardType(), isCardBrandEnabled);

                    ViewUtils.loadPaymentIcon(
                            (TextView) getView().findViewById(ViewIds.tv_payment_method),
                            getPresenter().getImageServer(),
                            receipt.getIconUrl(),
                            cardResIcon,
                            0
                    );
                    break;
            }
        }
    }

    /**
     * Adds one DeliveryAddressView per stop to llPersonalInfo: pickup first, then merchants, then
     * recipients. The third argument is 0 for pickup, 1 for each merchant, and 2 plus the position
     * for recipients.
     */
    private void addDeliveryPersonRows(BookingAddress receipt) {
        final DeliveryInfo deliveryInfo = receipt.getDeliveryInfo();

        // Nothing is added without delivery info.
        if (deliveryInfo == null) return;

        // Every row gets the recipient total and the presenter's short-address mode.
        final int currentRecipients = receipt.getDeliveryInfo().getRecipients() == null ? 0 : receipt.getDeliveryInfo().getRecipients().size();
        // Read once and shared by every row.
        final int addressMode = getPresenter().getShortAddressMode();
        // In shop-for-you mode, the pickup row also receives the first merchant, if any.
        final DeliveryInfo.DeliveryAddress shopForYou = deliveryInfo.isShopForYou() &&  deliveryInfo.getMerchants() != null && !deliveryInfo.getMerchants().isEmpty() ? deliveryInfo.getMerchants().get(0) : null;

        /* Add pickup to view */
        final DeliveryInfo.DeliveryAddress pickup = deliveryInfo.getPickup();
        // A pickup without an address is left out. Its row gets NoOpAction as its click callback.
        if(pickup != null && pickup.getAddress() != null) {
            final Context context = requireContext();
            final DeliveryAddressView personInfoView = new DeliveryAddressView(
                    context,
                    deliveryInfo.getPickup(),
                    0,
                    addressMode,
                    currentRecipients,
                    shopForYou,
                    null,
                    NoOpAction.INSTANCE
            );

            ((LinearLayout) getView().findViewById(ViewIds.llPersonalInfo)).addView(personInfoView);
        }

        /* Add merchant to view */
        final List<DeliveryInfo.DeliveryAddress> merchants = deliveryInfo.getMerchants();
        // Every merchant row opens package 0.
        if (merchants != null) {
            for (final DeliveryInfo.DeliveryAddress merchant : merchants) {
                final Context context = requireContext();

                final DeliveryAddressView personInfoView = new DeliveryAddressView(
                        context,
                        merchant,
                        1,
                        addressMode,
                        currentRecipients,
                        null,
                        null,
                        () -> {
                            openPackageInfoDetail(0);
                            return Unit.INSTANCE;
                        }
                );

                ((LinearLayout) getView().findViewById(ViewIds.llPersonalInfo)).addView(personInfoView);
            }
        }
        /* Add recipient to view */
        final List<DeliveryInfo.DeliveryAddress> recipients = deliveryInfo.getRecipients();
        if (recipients != null) {
            // With three recipients, the rows get 2, 3 and 4 and open packages 0, 1 and 2.
            int index = 0;
            for (final DeliveryInfo.DeliveryAddress recipient : recipients) {
                final Context context = requireContext();

                // The index is copied because the loop counter keeps changing. This way each row
                // opens its own recipient's package.
                final int recipientIndex = index;
                final DeliveryAddressView personInfoView = new DeliveryAddressView(
                        context,
                        recipient,
                        2 + index,
                        addressMode,
                        currentRecipients,
                        null,
                        null,
                        () -> {
                            openPackageInfoDetail(recipientIndex);
                            return Unit.INSTANCE;
                        }
                );

                ((LinearLayout) getView().findViewById(ViewIds.llPersonalInfo)).addView(personInfoView);
                index++;
            }
        }
    }

    /**
     * Fills the three preset tip buttons from the presenter's payment options, one option per
     * button in list order.
     */
    private void bindTipOptions() {
        final List<ConfigModels.RideCompanion> paymentOptions = getPresenter() == null ? null : getPresenter().getPaymentOptions();
        // A null list leaves the buttons as laid out, while an empty one hides the tip section.
        if (paymentOptions == null) return;
        if (!paymentOptions.isEmpty()) {
            int index = 0;
            for (ConfigModels.RideCompanion option : paymentOptions) {
                // position counts every option, including those skipped below, so slots stay
                // aligned with list order. For example, option values [0, 2, 3] leave rdb5
                // unchanged and set rdb10 and rdb15.
                final int position = index++;

                final ArrayList<TipOption> tips = option.getValues();

                assert tips != null;

                // Each option's values are narrowed to the entry in the receipt's currency.
                final TipOption element = findMatchingTipOption(tips);
                final Double tipValue = element == null ? null : element.getValue();

                // Missing or non-positive values leave the button text and its tip field
                // unchanged, and those fields default to 0.
                if (tipValue != null && tipValue > 0) {
                    final String tipText = CurrencyFormatter.companion.formatTip(tipValue);

                    // Only positions 0 to 2 have buttons. Later options are read but ignored.
                    switch (position) {
                        case 0:
                            ((RadioButton) getView().findViewById(ViewIds.rdb5)).setText(tipText);
                            this.tip5 = tipValue;
                            break;
                        case 1:
                            ((RadioButton) getView().findViewById(ViewIds.rdb10)).setText(tipText);
                            this.tip10 = tipValue;
                            break;
                        case 2:
                            ((RadioButton) getView().findViewById(ViewIds.rdb15)).setText(tipText);
                            this.tip15 = tipValue;
                            break;
                    }
                }

            }
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.viewAddTip));
        }
    }

    /**
     * Bind driver's rating from given booking receipt
     *
     * @param ratingValue value of driver star
     * @param comment     rating comment
     */
    private void bindDriverRating(float ratingValue, String comment) {
        ((RatingBar) getView().findViewById(ViewIds.rtbDriver2)).setIsIndicator(true);
        ((RatingBar) getView().findViewById(ViewIds.rtbDriver2)).setRating(ratingValue);
        // Truncated to int for the label, so 4.5 stars reads as near perfect, and values under 1
        // or above 5 give an empty label.
        final int rate = (int) ratingValue;
        ((com.qupworld.lib.ui.TextView) getView().findViewById(ViewIds.tvRank)).setText(
                rate == 1 ? getString(R.string.terrible) : rate == 2 ? getString(R.string.poor) : rate == 3 ? getString(R.string.rating_ok) : rate == 4 ? getString(
                        R.string.near_perfect) : rate == 5 ? getString(R.string.perfect) : "");
        // Without a comment, the separator and the comment view are hidden.
        if (!TextUtils.isEmpty(comment)) {
            ((TextView) getView().findViewById(ViewIds.tvComment)).setText(comment);
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.viewLine));
            ViewUtils.hide(getView().findViewById(ViewIds.tvComment));
        }
    }

    /**
     * Receive rating event after rating complete
     *
     * @param model model about rating event
     */
    @Subscribe
    public void onRatingSubmitted(RatingSubmittedEvent model) {
        // Events for other bookings are ignored. A match hides the tip section and shows the
        // submitted stars and comment as read-only.
        if (Objects.equals(receipt == null ? null : receipt.getBookId(), model.getReceiptId())) {
            final float startNumber = model.getStars();
            final String comment = model.getComment();
            /*Hide tip if user have review and submit review*/
            ViewUtils.hide(getView().findViewById(ViewIds.viewAddTip));
            /*Show selected review content*/
            ViewUtils.show(getView().findViewById(ViewIds.viewRatted));
            /*Bind rating to screen*/
            bindDriverRating(startNumber, comment);
        }
    }

    /**
     * Open dialog for send mail
     */
    @SuppressLint("InflateParams") private void showSendEmailDialog() {
        // Returns without a dialog when there is no activity or no receipt.
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        final BookingAddress receipt = this.receipt;
        if (receipt == null) return;

        final AlertDialog.Builder builder = ViewUtils.newAlertDialogBuilder(activity);
        final View sendMailView = getLayoutInflater().inflate(R.layout.dialog_send_email, null);

        final EditText edtEmail = sendMailView.findViewById(R.id.edtEmail);
        final ImageButton imvClear = sendMailView.findViewById(R.id.imv_clear);
        final Button btnSendMail = sendMailView.findViewById(R.id.btnSendEmail);
        final Button btnCancel = sendMailView.findViewById(R.id.btnCancel);

        // Set default email
        if (!TextUtils.isEmpty(getPresenter().getUserEmail())) {
            // Prefills the user's email with the cursor at its end, and enables Send only if the
            // address validates. Otherwise Send keeps its layout state until typing triggers
            // EmailInputListener.
            edtEmail.setText(getPresenter().getUserEmail());
            edtEmail.setSelection(getPresenter().getUserEmail().length());
            btnSendMail.setEnabled(EmailValidator.INSTANCE.isValid(getPresenter().getUserEmail()));
        }

        builder.setView(sendMailView);
        final AlertDialog sendMailDialog = builder.create();

        // Every text change re-validates Send and toggles the clear button.
        ViewUtils.addTextChangeListener(
                edtEmail,
                new EmailInputListener(btnSendMail, imvClear)
        );

        // SendEmailAction stores the trimmed address in email, which showSendReceiptResult later
        // puts into its success toast.
        ViewUtils.setClickAction(
                btnSendMail,
                new SendEmailAction(edtEmail, receipt, sendMailDialog, activity)
        );

        ViewUtils.setClickAction(
                btnCancel,
                new CancelSendEmailAction(sendMailDialog)
        );

        ViewUtils.setClickAction(
                imvClear,
                new ClearEmailAction(edtEmail)
        );

        showSoftKeyboard(edtEmail);
        sendMailDialog.show();
    }

    private void showSendReceiptResult(MailResult result) {
        // Only return code 200 counts as success and reports the address kept in email by the last
        // send. Any other code shows a generic error.
        if (result.getReturnCode() == 200) {
            final FragmentActivity activity = requireActivity();
            // send_receipt_ok is used as a format string with the address as its argument.
            final String msg = String.format(
                    getString(R.string.send_receipt_ok),
                    email
            );

            ViewUtils.showToast(activity, msg, true);
        } else {
            ViewUtils.showToastRes(
                    requireActivity(),
                    R.string.send_receipt_error,
                    true
            );
        }
    }

    /**
     * Validate delivery can add tip.
     * Not for incident, canceled or no show bookings, only when no tip was added after completion,
     * the driver is not rated yet and the booking completed less than 3 days ago.
     *
     * @return true if tip can be added
     */
    private boolean canAddTip() {
        // Statuses that block tipping, compared after lowercasing with Locale.US. A null status is
        // not in the list and passes this check.
        final ArrayList<String> denyPayment = CollectionsKt.arrayListOf(
                "incident",
                "canceled",
                "noshow"
        );

        final BookingAddress receipt = this.receipt;
        final String transactionStatus = receipt == null ? null : receipt.getTransactionStatus();
        final String paymentMethod = transactionStatus == null ? null : transactionStatus.toLowerCase(Locale.US);

        if (denyPayment.contains(paymentMethod)) return false;

        // A missing receipt, or a tip already added after completion, blocks tipping.
        if (receipt == null || receipt.getTipAfterCompleted() != 0d) return false;

        // An existing driver rating also blocks tipping.
        if (receipt.getDriverRate() != 0) return false;

        // Parsed with parseTimestamp, a different parser from the parseDate used in
        // bindDeliveryReceipt.
        final Date completedTimeDate = DateFormatter.INSTANCE.parseTimestamp(receipt.getCompletedTime());

        final long timeStamp = completedTimeDate.getTime();
        final long current = System.currentTimeMillis();

        // The window is 72*60*60*1000 = 259,200,000 ms, which fits in an int. Completed 48 hours
        // ago gives 172,800,000, which is under the window, so the result is true. Exactly 72
        // hours gives false.
        return !(current - timeStamp >= tipWindowMillis);
    }

    /**
     * Always returns false, after possibly starting the home screen.
     */
    @Override public boolean onBackPressed() {
        navigateHomeIfRoot();

        return false;
    }

    /**
     * Shows a dialog for entering custom tip value.
     */
    @SuppressLint("InflateParams") private void showSetTipDialog() {
        // No dialog without an activity.
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final AlertDialog.Builder builder = ViewUtils.newAlertDialogBuilder(activity);
        final View dialogView = getLayoutInflater().inflate(R.layout.set_tip_dialog, null);

        final EditText edtTipAmount = dialogView.findViewById(R.id.edtTipValue);
        final Button btnSaveTip = dialogView.findViewById(R.id.btnSave);
        final TextView tvCurrency = dialogView.findViewById(R.id.tvType);

        // The symbol comes from the receipt's currency, or from getCurrency(null) when there is no
        // receipt.
        tvCurrency.setText(
                CurrencyFormatter.companion.getCurrency(receipt == null ? null : receipt.getCurrencyISO()).getSymbol()
        );

        btnSaveTip.setText(R.string.apply);
        final Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        builder.setView(dialogView);
        final AlertDialog tipDialog = builder.create();
        // Outside touches no longer cancel the dialog. Apply and Cancel both close it with
        // cancel().
        tipDialog.setCanceledOnTouchOutside(false);

        // Built with the button only, TipInputListener enables Apply for any non-empty text.
        ViewUtils.addTextChangeListener(
                edtTipAmount,
                new TipInputListener(btnSaveTip)
        );

        ViewUtils.setClickAction(
                btnSaveTip,
                new ApplyTipAction(edtTipAmount, tipDialog)
        );

        ViewUtils.setClickAction(
                btnCancel,
                new CancelTipAction(tipDialog)
        );

        showSoftKeyboard(edtTipAmount);

        tipDialog.show();
    }

    /**
     * Needs no recorded tip and an active ride from the presenter, whose per-method flags decide
     * by transaction status. Corporate card reuses the credit flag, and any other status gives
     * false.
     */
    private boolean isTipEligible() {
        if (receipt == null || receipt.getTip() != 0d) return false;

        final RequestTaxiResult requestTaxiResult = getPresenter().getActiveRide();
        if (requestTaxiResult == null) return false;

        final String transactionStatus = receipt == null ? null : receipt.getTransactionStatus();
        if (transactionStatus == null) return false;

        switch (transactionStatus.toLowerCase(Locale.US)) {
            case "credit":
                // allow add tip for credit
                return requestTaxiResult.getCredit();
            case "paxwallet":
                // allow add tip for wallet
                return requestTaxiResult.getWallet();
            case "vippsewallet":
                // allow add tip for vipps wallet
                return requestTaxiResult.getVipps();
            case "tngewallet":
                // allow add tip for tng wallet
                return requestTaxiResult.getTnGeWallet();
            case "corporatecard":
                return requestTaxiResult.getCredit();
        }

        return false;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the rating screen's request code. The flag is set before the resets so the rating
        // bar change does not reopen the rating screen; a bar already at 0 fires no change, so
        // then the flag stays clear.
        if (requestCode == 11) {
            ratingSubmitted = ((RatingBar) getView().findViewById(ViewIds.rtbDriver)).getRating() != 0;
            ((RatingBar) getView().findViewById(ViewIds.rtbDriver)).setRating(0);
            ((RadioGroup) getView().findViewById(ViewIds.rdgTips)).check(-1);
        }

        // Every result also goes to StripeHelper when a Stripe instance is held, and its messages
        // surface through StripeResultAction.
        if (stripe != null) {
            StripeHelper.handleResult(stripe, requestCode, data, new StripeResultAction());
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        // Kept so BottomSheetStateAction can hide the mail action while the sheet is expanded.
        mailMenuItem = menu.findItem(R.id.actionMail);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Only the mail action is handled here. Other items go to the superclass.
        if (id == R.id.actionMail) {
            showSendEmailDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabled before the receipt check, so the mail action appears even when binding is
        // skipped.
        setHasOptionsMenu(true);

        if (null == receipt) return;

        // Bind report issues data
        final ReceiptDeliveryDetailPresenter presenter = getPresenter();
        // Each emission opens a ReportIssuesDialog. The emitted value is ignored, and the subject
        // is built from the fleet name and the booking id.
        if (presenter != null && presenter.getReportIssuesLiveData() != null) {
            presenter.getReportIssuesLiveData().observe(
                    getViewLifecycleOwner(),
                    new Observer<Boolean>() {
                        @Override public void onChanged(Boolean ignored) {
                            final String subject = getString(
                                    R.string.report_issues_subject,
                                    getPresenter().getFleetName(),
                                    receipt == null ? null : receipt.getBookId()
                            );

                            new ReportIssuesDialog(subject, getPresenter(), ReceiptDeliveryDetailFragment.this).show(
                                    ReceiptDeliveryDetailFragment.this.getChildFragmentManager(),
                                    null
                            );
                        }
                    }
            );
        }

        // Bind send receipt request
        getPresenter().getSendReceiptResultLiveData().observe(
                getViewLifecycleOwner(),
                new Observer<MailResult>() {
                    @Override public void onChanged(MailResult model) {
                        // Each send result becomes a toast.
                        showSendReceiptResult(model);
                    }
                }
        );

        // The behavior must exist before the callback is set, because BottomSheetStateAction reads
        // its state.
        bottomSheetBehavior = BottomSheetBehavior.from(getView().findViewById(ViewIds.frPackageInfo));

        /*Handler bottom sheet state*/
        ViewUtils.setBottomSheetCallback(
                bottomSheetBehavior,
                new BottomSheetStateAction()
        );

        assert receipt != null;
        // Binding runs before the tip checks, so canAddTip's show or hide of viewAddTip overrides
        // the hide that bindTipOptions applies for an empty option list.
        bindDeliveryReceipt(receipt);

        if (canAddTip()) {
            ViewUtils.show(getView().findViewById(ViewIds.viewAddTip));

            // Inside the tip section, viewTip shows only when isTipEligible allows it for this
            // payment method.
            if (isTipEligible()) {
                ViewUtils.show(getView().findViewById(ViewIds.viewTip));
            } else {
                ViewUtils.hide(getView().findViewById(ViewIds.viewTip));
            }
        } else {
            ViewUtils.hide(getView().findViewById(ViewIds.viewAddTip));
        }

        ((RatingBar) getView().findViewById(ViewIds.rtbDriver)).setIsIndicator(false);

        ((RatingBar) getView().findViewById(ViewIds.rtbDriver)).setOnRatingBarChangeListener(ratingListener);

        ((RadioGroup) getView().findViewById(ViewIds.rdgTips)).setOnCheckedChangeListener((group, checkedId) -> {
            // Selection changes drive tipping. -1 comes from clearing, which onActivityResult also
            // does; it resets tipAmount to -1 and hides the chosen-tip text. Presets rate with
            // their stored value. rdbMore opens the custom tip dialog unless ratingSubmitted is
            // set.
            switch (checkedId) {
                case -1:
                    tipAmount = -1d;
                    ViewUtils.hide(getView().findViewById(ViewIds.tvTipChooses));
                    break;
                case R.id.rdbMore:
                    if (!ratingSubmitted) {
                        showSetTipDialog();
                    }

                    // Cleared in both cases, matching the one-shot use of the flag in
                    // openRatingActivity.
                    ratingSubmitted = false;
                    break;
                case R.id.rdb5:
                    // For example, with tip5 = 2.0 this stores 2.0 and opens the rating screen. If
                    // bindTipOptions never set tip5, it passes 0.0.
                    setTipAndRate(tip5);
                    break;
                case R.id.rdb10:
                    setTipAndRate(tip10);
                    break;
                case R.id.rdb15:
                    setTipAndRate(tip15);
                    break;
            }
        });
    }

    @Override public int getLayoutId() {
        return R.layout.receipt_delivery_detail_frag;
    }

    /**
     * Apply handler of the custom tip dialog. It passes the field's value to setTipAndRate, hides
     * the keyboard and cancels the dialog.
     */
    class ApplyTipAction implements Function1 {
        private final EditText edtTipAmount;
        private final AlertDialog tipDialog;


        @Override public Object invoke(Object obj) {
            invoke((View) obj);

            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            // Parsed as a double, so "7.5" opens the rating screen with a tip of 7.5.
            setTipAndRate(Double.parseDouble(edtTipAmount.getText().toString()));

            hideSoftKeyboard();

            tipDialog.cancel();
        }

        public ApplyTipAction(EditText edtTipAmount, AlertDialog tipDialog) {
            this.edtTipAmount = edtTipAmount;
            this.tipDialog = tipDialog;
        }
    }

    /**
     * Bottom sheet callback. It ignores the state it is passed and reads the behavior's current
     * state.
     */
    class BottomSheetStateAction implements Function1 {
        @Override public Object invoke(Object state) {
            invoke(((Number) state).intValue());

            return Unit.INSTANCE;
        }

        public final void invoke(int it) {
            final BottomSheetBehavior<?> behavior = bottomSheetBehavior;

            final int state = behavior.getState();
            String title;
            switch (state) {
                // When expanded, the mail action is hidden and the title shows package details.
                case BottomSheetBehavior.STATE_EXPANDED:
                    if (mailMenuItem != null) {
                        mailMenuItem.setVisible(false);
                    }

                    title = getString(R.string.package_details);

                    setToolbarTitle(title);
                    break;
                // When collapsed, the mail action shows again and the title is restored by the
                // same rule as in bindDeliveryReceipt. Other states change nothing.
                case BottomSheetBehavior.STATE_COLLAPSED:
                    if (mailMenuItem != null) {
                        mailMenuItem.setVisible(true);
                    }

                    if (Objects.equals(receipt == null ? null : receipt.getDeliveryInfo() == null ? null :
                                receipt.getDeliveryInfo().isShopForYou(), Boolean.TRUE)) {
                        title = getString(R.string.shop_for_you);

                        setToolbarTitle(title);
                    } else {
                        title = getPresenter() == null ? null : getPresenter().getTranslation("delivery");

                        setToolbarTitle(title == null ? getString(R.string.book_delivery) : title);
                    }

                    break;
            }

        }
    }

    /**
     * Send handler of the email dialog. It stores the trimmed address in the fragment's email
     * field before validating it.
     */
    class SendEmailAction implements Function1 {
        private final EditText edtEmail;
        private final BookingAddress receipt;
        private final AlertDialog sendMailDialog;
        private final FragmentActivity activity;

        @Override public Object invoke(Object obj) {
            invoke((View) obj);

            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            email = edtEmail.getText().toString().trim();
            // Valid addresses are sent with the booking id and the fixed value 6, and the dialog
            // closes. Invalid ones keep it open and show a toast.
            if (EmailValidator.INSTANCE.isValid(email)) {
                getPresenter().sendReceipt(
                        email,
                        receipt.getBookId(),
                        6
                );
                sendMailDialog.cancel();
            } else {
                ViewUtils.showToastRes(activity, R.string.invalidate_email, false);
            }
        }

        public SendEmailAction(
                EditText edtEmail,
                BookingAddress receipt,
                AlertDialog sendMailDialog,
                FragmentActivity activity
        ) {
            this.edtEmail = edtEmail;
            this.receipt = receipt;
            this.sendMailDialog = sendMailDialog;
            this.activity = activity;
        }
    }

    /**
     * Cancel handler of the tip dialog. It hides the keyboard and cancels without touching
     * tipAmount or the radio selection.
     */
    class CancelTipAction implements Function1 {
        private final AlertDialog tipDialog;

        @Override public Object invoke(Object obj) {
            invoke((View) obj);

            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            hideSoftKeyboard();

            tipDialog.cancel();
        }

        public CancelTipAction(AlertDialog tipDialog) {
            this.tipDialog = tipDialog;
        }
    }

    /**
     * Receives a pair from StripeHelper and uses only its second element as an error message. An
     * empty message or a missing activity shows nothing.
     */
    class StripeResultAction implements Function1 {
        @Override public Object invoke(Object obj) {
            invoke((Pair<Integer, String>) obj);

            return Unit.INSTANCE;
        }

        public final void invoke(Pair<Integer, String> it) {
            final String message = it.getSecond();
            if (TextUtils.isEmpty(message)) return;

            if (getActivity() != null) {
                ViewUtils.showErrorToast(getActivity(), message, false);
            }
        }
    }

    /**
     * Cancel handler of the email dialog. It hides the keyboard, and the email field keeps its
     * text.
     */
    class CancelSendEmailAction implements Function1 {
        private final AlertDialog sendMailDialog;

        @Override public Object invoke(Object obj) {
            invoke((View) obj);

            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            hideSoftKeyboard();
            sendMailDialog.cancel();
        }

        public CancelSendEmailAction(AlertDialog sendMailDialog) {
            this.sendMailDialog = sendMailDialog;
        }
    }

    /**
     * Any rating change, from the user or from code, opens the rating screen unless
     * ratingSubmitted absorbs it.
     */
    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            openRatingActivity();
        }
    };

}
