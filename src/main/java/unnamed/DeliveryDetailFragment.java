/*
 * Shows the detail screen for one delivery booking, which it fetches from the view model by
 * bookId; when the lookup returns null, the hosting activity is finished. onViewCreated sets up
 * the header, the cancel button and an inner package-info bottom sheet. Expanding or collapsing
 * that sheet swaps the header title and elevation and toggles the share menu item, which
 * onCreateOptionsMenu creates. bindBookInfo fills in the pickup time, order id, fare, promo and
 * payment, then hands off to bindDeliveryInfo, which appends one address row per pickup, merchant
 * and recipient. Tapping a row or the expand icon opens the package detail activity at an index,
 * and cancel goes through a confirmation sheet before opening the cancel activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity;
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity;
import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * getViewModel comes from the BaseMvpFragment base type, and the layout it inflates is the one
 * returned by getLayoutResId.
 */
public final class DeliveryDetailFragment extends BaseMvpFragment<BookDetailViewModel> {
    @Inject
    public DeliveryDetailFragment() {}

    /**
     * Holds the behavior of the frPackageInfo sheet. It stays null until onViewCreated assigns it
     * by a cast, which is why the sheet-state observer and the state listener both null-check it.
     */
    public QUpBottomSheetBehavior<?> upBehavior;

    /**
     * Holds the injected key for getBookById, with an empty default. The same value is written
     * under "bookId" in the saved state and into the cancel intent.
     */
    @Inject
    public String bookId = "";

    /**
     * Set from outside through setSheetBehavior. If it is still null when onViewCreated runs, the
     * expand and non-hideable steps are skipped.
     */
    public BottomSheetBehavior<?> sheetBehavior;

    /**
     * Non-null only after onCreateOptionsMenu has inflated the share menu.
     */
    public MenuItem shareItem;

    public final void setSheetBehavior(@NotNull BottomSheetBehavior<?> sheetBehavior) {
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.delivery_detail_frag;
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // statuses for which sharing the tracking link is hidden
        ArrayList<Integer> listHideShareTracking = CollectionsKt.arrayListOf(4, 0, 5);
        // Without the track link no share item is inflated. The null checks on shareItem here and
        // in the sheet listener depend on that.
        if (getViewModel().isTrackLinkEnabled()) {
            inflater.inflate(R.menu.action_share, menu);
            shareItem = menu.findItem(R.id.actionShare);
        }
        // A missing book finishes the activity and leaves the share item in its inflated
        // visibility. Otherwise a status of 4 hides the item, while a status of 2, which is not in
        // the list, shows it.
        Book book = getCurrentBook();
        if (book == null) {
            return;
        }
        if (shareItem != null) {
            shareItem.setVisible(!listHideShareTracking.contains(book.getStatus()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.actionShare) {
            // Only asks the view model for the tracking link. The item still goes to super, and
            // super's result is returned.
            getViewModel().getLinkTrackForBook();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // The "bookId" key matches the extra name used for the cancel intent.
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so shareItem would
        // never be set.
        setHasOptionsMenu(true);
        setupHeader(getView().findViewById(R.id.header));
        // The outer sheet is opened fully and made non-hideable, so the user cannot dismiss it by
        // dragging it down.
        if (sheetBehavior != null)
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (sheetBehavior != null)
            sheetBehavior.setHideable(false);
        // Only a sheet state of exactly 1 acts: it shows the bottom view and collapses the package
        // sheet. Null and any other value are ignored. LiveData delivers only once the view
        // lifecycle has started, so upBehavior is assigned further down before this runs.
        getViewModel().getSheetState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer data) {
                if (data != null && data == 1) {
                    ViewUtils.show(getView().findViewById(R.id.viewBottom));
                    QUpBottomSheetBehavior<?> behavior = upBehavior;
                    if (behavior != null)
                        behavior.setState(QUpBottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // When the book is missing, everything below is skipped, including the assignment of
        // upBehavior. The observer above therefore has to tolerate a null behavior.
        Book book = getCurrentBook();
        if (book == null) {
            return;
        }
        // Setting state 1 makes the observer registered above show viewBottom and collapse the
        // package sheet once the view lifecycle has started.
        getViewModel().setSheetState(1);
        ViewUtils.onClick(getView().findViewById(R.id.imv_expand), (view1) -> {
            // The expand icon opens package detail at index 0, the same index the merchant rows
            // use.
            openPackageDetail(book,0);
            return Unit.INSTANCE;
        });

        if (!book.isShowCancel()) {
            ViewUtils.hide(getView().findViewById(R.id.btn_cancel));
        } else {
            ViewUtils.show(getView().findViewById(R.id.btn_cancel));
        }
        // The tint is applied whether the button was shown or hidden just above.
        getView().findViewById(R.id.btn_cancel).setBackgroundTintList(ContextCompat.getColorStateList(requireActivity(), R.color.tint_button_cancel));
        ViewUtils.onClick(getView().findViewById(R.id.btn_cancel), (view1) -> {
            this.onCancelRequested();
            return Unit.INSTANCE;
        });

        // BottomSheetBehavior.from returns the behavior attached to frPackageInfo's layout params.
        // The cast holds only if that behavior is a QUpBottomSheetBehavior; otherwise a
        // ClassCastException is thrown here.
        upBehavior = (QUpBottomSheetBehavior<?>) BottomSheetBehavior.from(getView().findViewById(R.id.frPackageInfo));
        if (upBehavior != null) {
            upBehavior.setSwipeEnabled(false);
        }
        if (upBehavior != null) {
            // The listener reads upBehavior.getState() rather than the state argument. Expanded
            // hides sharing, shows the package title and flattens the header. Collapsed restores
            // the pad_4 elevation, the order title and the status-based share visibility. Any
            // other state, such as dragging or settling, changes nothing.
            ViewUtils.setStateChangedListener(upBehavior, (state) -> {
                if (upBehavior != null && upBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (shareItem != null) {
                        shareItem.setVisible(false);
                    }
                    setHeaderTitle(getString(R.string.package_details));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getView().findViewById(R.id.header).setElevation(0);
                    }

                } else if (upBehavior != null && upBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getView().findViewById(R.id.header).setElevation(getResources().getDimension(R.dimen.pad_4));
                    }
                    // This is the same hidden-status list as in onCreateOptionsMenu. The book
                    // captured from onViewCreated is used here, so the status checked is the one
                    // from when the view was created.
                    ArrayList<Integer> listHideShareTracking = CollectionsKt.arrayListOf(4, 0, 5);
                    if (shareItem != null) {
                        shareItem.setVisible(!listHideShareTracking.contains(book.getStatus()));
                    }
                    setHeaderTitle(getString(R.string.order_details));
                }
                return Unit.INSTANCE;
            });
        }

        // Runs last, and bindBookInfo itself ends by adding the delivery address rows.
        bindBookInfo(book);
    }

    public final Book getCurrentBook() {
        // Every caller must handle null. A null result has already triggered finish() on the
        // activity when one is attached.
        Book book = getViewModel().getBookById(bookId);
        if (book == null) {
            if (getActivity() != null) getActivity().finish();
            return null;
        }
        return book;
    }

    /**
     * Each call only appends views to llPersonalInfo and never removes earlier ones, so calling it
     * twice shows every row twice.
     */
    public final void bindDeliveryInfo(Book book) {
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }

        ArrayList<DeliveryInfo.DeliveryAddress> recipients = deliveryInfo.getRecipients();
        // A null recipient list counts as 0 recipients, and every row receives this total.
        int totalRecipients = (recipients == null ? 0 : recipients.size());
        int addressMode = getViewModel().getShortAddressLength();
        // Shop-for-you takes the first merchant, if any, as the pickup's package info.
        DeliveryInfo.DeliveryAddress packageInfo = deliveryInfo.isShopForYou() && deliveryInfo.getMerchants() != null
                && !deliveryInfo.getMerchants().isEmpty()
                ? deliveryInfo.getMerchants().get(0)
                : null;

        // The pickup row uses type 0, is the only row given packageInfo, and has a click callback
        // that does nothing.
        if (deliveryInfo.getPickup() != null && deliveryInfo.getPickup().getAddress() != null) {
            DeliveryAddressView addressView = new DeliveryAddressView(
                    requireContext(),
                    deliveryInfo.getPickup(), 0, addressMode,
                    totalRecipients, packageInfo, null, () -> {
                return Unit.INSTANCE;
            });

            ((LinearLayout)getView().findViewById(R.id.llPersonalInfo)).addView(addressView);
        }

        // Each merchant row uses type 1, and a tap on any of them opens package detail at index 0.
        if (deliveryInfo.getMerchants() != null) {
            for (DeliveryInfo.DeliveryAddress merchant: deliveryInfo.getMerchants()) {
                DeliveryAddressView addressView = new DeliveryAddressView(
                        requireContext(), merchant, 1,
                        addressMode, totalRecipients, null, null, () -> {
                        openPackageDetail(book,0);
                    return Unit.INSTANCE;
                });

                ((LinearLayout)getView().findViewById(R.id.llPersonalInfo)).addView(addressView);
            }
        }

        // A recipient's row type is its position plus 2, and its tap opens package detail at its
        // position. With three recipients, the types are 2, 3 and 4 and the detail indexes are 0,
        // 1 and 2.
        if (deliveryInfo.getRecipients() != null) {
            int i = 0;
            for (DeliveryInfo.DeliveryAddress recipient: deliveryInfo.getRecipients()) {
                // A final copy of the counter is needed because the click lambda captures it.
                final int index = i++;
                DeliveryAddressView addressView = new DeliveryAddressView(
                        requireContext(),
                        recipient,
                        index + 2,
                        addressMode,
                        totalRecipients,
                        null,
                        null,
                        () -> {
                    openPackageDetail(book,index);
                    return Unit.INSTANCE;
                }
                );

                ((LinearLayout)getView().findViewById(R.id.llPersonalInfo)).addView(addressView);
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void onCancelRequested() {
        // The layout is inflated with no parent because the dialog supplies its own container,
        // which is the reason for the InflateParams suppression.
        final View view = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        final BottomSheetDialog dialog = ViewUtils.createBottomSheetDialog(requireContext());
        TextView tv_content = view.findViewById(R.id.tv_content_mess);
        Button btnKeepBook = view.findViewById(R.id.btnYes);
        Button btnCancel = view.findViewById(R.id.btnNo);
        tv_content.setText(getString(R.string.confirm_cancel_order));
        // btnYes carries the "no" label and only dismisses the sheet. btnNo carries the "yes"
        // label and goes on to cancellation.
        btnKeepBook.setText(R.string.no);
        ViewUtils.onClick(btnKeepBook, (v)-> {
            dialog.cancel();
            return Unit.INSTANCE;
        });
        btnCancel.setText(R.string.yes);
        ViewUtils.onClick(btnCancel, (v) -> {
            dialog.cancel();
            // The sheet is dismissed first. CancelActivity then receives the bookId and an
            // isDelivery flag set to true.
            Intent cancelScreen = new Intent(getActivity(), CancelActivity.class);
            cancelScreen.putExtra("bookId", bookId);
            cancelScreen.putExtra("isDelivery", true);
            startActivity(cancelScreen);
            return Unit.INSTANCE;
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Subscribe
    public final void onDestinationEdited(@NotNull DestinationEvent response) {
        // Acts only when the event reports no destination editing. A book with no destination
        // loses all three destination views, and in every case the two destination text views are
        // disabled.
        if (!response.getEditDestination()) {
            Book book = getCurrentBook();
            if (book == null) {
                return;
            } else if (book.getDestination() == null) {
                ViewUtils.hide(getView().findViewById(R.id.tvExtraDestination));
                ViewUtils.hide(getView().findViewById(R.id.vExtra));
                ViewUtils.hide(getView().findViewById(R.id.tvDestination));
            }
            ViewUtils.disable(getView().findViewById(R.id.tvDestination));
            ViewUtils.disable(getView().findViewById(R.id.tvExtraDestination));
        }
    }

    @Subscribe()
    public final void onResponseEvent(@NotNull NoteEvent response) {

    }

    public final void openPackageDetail(Book book,int index) {
        // Request code 0 is used for every row and for the expand icon alike.
        startActivityForResult(PackageInfoDetailActivity.createIntent(requireActivity(), book, index), 0);
    }

   @Subscribe()
    public final void onBookEvent(@NotNull BookUpdateEvent event) {
    }

    public final void bindBookInfo(Book book) {
        // The "today" and "tomorrow" suffixes come from comparing date, month and year.
        // currentCalendar is moved one day ahead, and lenient Calendar rolls it over, so setting
        // DATE to 32 on 31 January gives 1 February.
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendarToCheck = Calendar.getInstance();

        calendarToCheck.setTimeInMillis(DateFormatter.INSTANCE.parse(book.getPickUpTime()).getTime());

        int todayDate = currentCalendar.get(Calendar.DATE);
        currentCalendar.set(Calendar.DATE, todayDate + 1);
        int tomorrowDate = currentCalendar.get(Calendar.DATE);

        int chooseDate = calendarToCheck.get(Calendar.DATE);

        // The today check compares against fresh Calendar instances, and the tomorrow check
        // compares against the advanced calendar. On 10 March a pickup on 11 March gets the
        // tomorrow suffix, but a pickup on 11 April falls through to the plain time.
        if (todayDate == chooseDate && Calendar.getInstance().get(Calendar.MONTH) == calendarToCheck.get(Calendar.MONTH)
                && Calendar.getInstance().get(Calendar.YEAR) == calendarToCheck.get(Calendar.YEAR)) {
            ((TextView) getView().findViewById(R.id.tv_time)).setText(String.format(
                    "%s (%s)",
                    DateFormatter.INSTANCE.formatDateTime(book.getPickUpTime() == null ? "" : book.getPickUpTime(), null, getViewModel().isTwentyFourHourClock()),
                    getString(R.string.today)
            ));
        } else if (tomorrowDate == calendarToCheck.get(Calendar.DATE)
                && currentCalendar.get(Calendar.MONTH) == calendarToCheck.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == calendarToCheck.get(Calendar.YEAR)) {
            ((TextView) getView().findViewById(R.id.tv_time)).setText(String.format(
                    "%s (%s)",
                    DateFormatter.INSTANCE.formatDateTime(book.getPickUpTime() == null ? "" : book.getPickUpTime(), null, getViewModel().isTwentyFourHourClock()),
                    getString(R.string.tomorrow)
            ));
        } else {
            ((TextView) getView().findViewById(R.id.tv_time)).setText(
                    DateFormatter.INSTANCE.formatDateTime(book.getPickUpTime() == null ? "" : book.getPickUpTime(), null, getViewModel().isTwentyFourHourClock())
            );
        }

        ((TextView) getView().findViewById(R.id.tv_order_id)).setText(String.format("#%s", book.getBookId()));

        // With no BookETA, the fare and promo views keep their layout values. A null etaFare is
        // shown as 0.0 in the book's currency.
        if (book.getBookETA() != null) {
            ((TextView) getView().findViewById(R.id.tv_fare)).setText(
                    CurrencyFormatter.INSTANCE.formatMoney(
                            book.getCurrencyISO(),
                            book.getBookETA().getEtaFare() == null ? 0.0d : book.getBookETA().getEtaFare()
                    )
            );

            // A promo code that is null or empty hides the promo view.
            if (book.getBookETA().getPromoCode() == null || book.getBookETA().getPromoCode().length() == 0) {
                ViewUtils.hide(getView().findViewById(R.id.tv_promo_code));
            } else {
                ViewUtils.show(getView().findViewById(R.id.tv_promo_code));
                ((TextView) getView().findViewById(R.id.tv_promo_code)).setText(book.getBookETA().getPromoCode());
            }
        }

        // The wallet setting affects only the icon choice below, not the payment method name.
        boolean isCustomizeWallet = getViewModel().isCustomizeWallet();

        ((TextView) getView().findViewById(R.id.tv_payment_method)).setText(
                Book.Companion.getPaymentMethodName(
                        requireContext(),
                        book.getPaymentType(),
                        book.getWalletName(),
                        book.getCardMask()
                )
        );

        // The icon is loaded into the payment TextView from the image server, using the book's
        // icon URL and a fallback picked by payment type, wallet setting and card type.
        ViewUtils.loadPaymentIcon(
                (TextView) getView().findViewById(R.id.tv_payment_method),
                getViewModel().getImageServer(),
                book.getIconUrl(),
                Book.Companion.getPaymentIcon(book.getPaymentType(), isCustomizeWallet, book.getCardType()),
                0
        );

        // The delivery rows are appended after all the header fields are filled.
        bindDeliveryInfo(book);
    }
}
