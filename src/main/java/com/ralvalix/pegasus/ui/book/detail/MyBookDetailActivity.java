/*
 * Hosts one booking's detail in a bottom sheet and keeps the sheet's fragment in step with the
 * booking. onCreate loads the booking from BookDetailViewModel and picks a fragment with
 * fragmentFor, or reuses the one restored after recreation. It hands that fragment the sheet
 * behavior and observes three LiveData streams: the cancel fee, actions the fragments request, and
 * the share link. Bus updates for this booking close the screen, move on to the payment screen, or
 * swap the fragment when its kind changes. Results from the note and place-picker screens go back
 * to the view model, told apart by request code.
 */
package com.ralvalix.pegasus.ui.book.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;
import com.ralvalix.pegasus.AppActivity;
import com.ralvalix.pegasus.ui.chat.ChatActivity;
import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.ralvalix.pegasus.ui.note.NoteActivity;
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity;
import com.squareup.otto.Subscribe;

import unnamed.Place;
import unnamed.Book;
import unnamed.BookDetailConfirmFragment;
import unnamed.BookDetailFragment;
import unnamed.BookDetailViewModel;
import unnamed.BookInstructions;
import unnamed.BookTransportFragment;
import unnamed.BookUpdateEvent;
import unnamed.BookingAddress;
import unnamed.ReceiptDeliveryDetailFragment;
import unnamed.DeliveryDetailFragment;
import unnamed.CurrencyFormatter;

/**
 * One booking (extra "bookId"), in a bottom sheet: a booking still waiting for its driver shows
 * BookDetailFragment, one with a driver BookDetailConfirmFragment (driver card and status), a
 * transport (intercity) booking BookTransportFragment. The
 * screen carries out what its fragments ask the view model for (cancel with its fee, the note, a
 * call, the chat, a destination from the place picker, the share link) and closes when the booking is
 * gone; a trip that ends while it is open goes on to its payment (PaymentCompletedActivity), a delivery to its receipt.
 */
public class MyBookDetailActivity extends AppActivity<BookDetailViewModel> {
    /**
     * The three request codes are distinct so onActivityResult can tell the note result from the
     * two destination results.
     */
    public static final int REQUEST_NOTE = 1031;
    public static final int REQUEST_DESTINATION = 1032;
    public static final int REQUEST_EXTRA_DESTINATION = 1033;

    private String bookId;

    @Override
    public int getLayoutId() {
        return R.layout.my_book_detail_act;
    }

    @Override
    public Class<BookDetailViewModel> getViewModelClass() {
        return BookDetailViewModel.class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        // No id, or a booking the view model does not have, closes the screen before any fragment
        // or observer is set up.
        Book book = bookId == null ? null : getViewModel().getBookById(bookId);
        if (book == null) {
            finish();
            return;
        }
        setTitle(R.string.booking_detail);
        // After recreation the framework has already restored the fragment, so only its sheet
        // behavior, a plain field that is not saved with it, is handed over again. Creating a new
        // fragment here would replace the restored one.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (restored == null) {
            showFragmentFor(book);
        } else {
            attachSheet(restored);
        }
        // Each stream carries a pair: for the fee, the booking id and its amount; for actions, the
        // action and its booking id.
        getViewModel().getCancelAmount().observe(this, request -> confirmCancel(request.getFirst(), request.getSecond()));
        getViewModel().getActions().observe(this, action -> onAction(action.getFirst(), action.getSecond()));
        getViewModel().getTrackLink().observe(this, this::shareLink);
    }

    /** The fragment's sheet: it sets its peek height (and the driver card its scenes) by it. */
    private void attachSheet(Fragment fragment) {
        // The layout's bookSheet view must carry a bottom sheet behavior; the confirm fragment
        // also needs that behavior to be a QUpBottomSheetBehavior, or the cast throws.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(findViewById(R.id.bookSheet));
        // Each fragment kind takes the behavior through its own member. The transport fragment
        // gets it twice, once for each of the two halves that BookingDetailModule also fills.
        if (fragment instanceof BookDetailFragment) {
            ((BookDetailFragment) fragment).bottomSheetBehavior = behavior;
        } else if (fragment instanceof BookDetailConfirmFragment) {
            ((BookDetailConfirmFragment) fragment).bottomSheet = (QUpBottomSheetBehavior<?>) behavior;
        } else if (fragment instanceof BookTransportFragment) {
            ((BookTransportFragment) fragment).setBottomSheet(behavior);
            ((BookTransportFragment) fragment).setBottomSheetBehavior(behavior);
        } else if (fragment instanceof DeliveryDetailFragment) {
            ((DeliveryDetailFragment) fragment).setSheetBehavior(behavior);
        } else if (fragment instanceof ReceiptDeliveryDetailFragment) {
            // The receipt takes no behavior; the sheet is simply opened fully.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * A transport (intercity) booking: its sheet; a delivery: the delivery detail, once finished (status 7) its receipt;
     * no driver yet (status 0): the plain detail; else the detail with the driver.
     */
    private static Class<? extends Fragment> fragmentFor(Book book) {
        // Order matters: intercity wins over delivery, and delivery over status. Example: a
        // delivery at STATUS_COMPLETED gets the receipt, a ride with status 0 gets the plain
        // detail, and a ride with status 3 gets the detail with the driver.
        if (book.isIntercity()) {
            return BookTransportFragment.class;
        }
        if (book.getDeliveryInfo() != null) {
            return book.getStatus() == Book.STATUS_COMPLETED ? ReceiptDeliveryDetailFragment.class : DeliveryDetailFragment.class;
        }
        return book.getStatus() == 0 ? BookDetailFragment.class : BookDetailConfirmFragment.class;
    }

    private void showFragmentFor(Book book) {
        Class<? extends Fragment> kind = fragmentFor(book);
        // The receipt screen reads its receipt from the intent (extra "receipt").
        if (kind == ReceiptDeliveryDetailFragment.class) {
            // The extra is set on this activity's own intent before the fragment exists, so
            // DeliveryModule's injection finds it, and it stays there for a fragment restored
            // later.
            getIntent().putExtra("receipt", BookingAddress.of(book));
        }
        Fragment fragment = kind == ReceiptDeliveryDetailFragment.class ? new ReceiptDeliveryDetailFragment()
                : kind == DeliveryDetailFragment.class ? new DeliveryDetailFragment()
                : kind == BookTransportFragment.class ? new BookTransportFragment()
                : kind == BookDetailFragment.class ? new BookDetailFragment() : new BookDetailConfirmFragment();
        // The sheet is handed over before the commit, so the fragment has it when its views are
        // built. commitNow completes the swap at once, so findFragmentById sees the new fragment
        // immediately, as onBookUpdateEvent expects.
        attachSheet(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commitNow();
    }

    /** The booking is gone (-1): close; it changed kind (a driver took it): the other fragment. */
    @Subscribe
    public void onBookUpdateEvent(BookUpdateEvent event) {
        // Updates for other bookings are ignored.
        if (!event.getBook().getBookId().equals(bookId)) {
            return;
        }
        if (event.getBook().getUpdateStatus() == -1) {
            finish();
            return;
        }
        // The current booking is read again from the view model instead of being taken from the
        // event.
        Book book = getViewModel().getBookById(bookId);
        // A finished ride that is not a delivery leaves for its payment screen. A finished
        // delivery stays and falls through to the fragment check, which switches it to the
        // receipt.
        if (book != null && book.getStatus() == Book.STATUS_COMPLETED && book.getDeliveryInfo() == null) {
            startActivity(PaymentCompletedActivity.newIntent(this, bookId));
            finish();
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The fragment is swapped only when its kind changed. Example: a booking at status 0 shows
        // BookDetailFragment; once a driver takes it and its status leaves 0,
        // BookDetailConfirmFragment replaces it. A booking the view model no longer has keeps its
        // fragment.
        if (book != null && (shown == null || shown.getClass() != fragmentFor(book))) {
            showFragmentFor(book);
        }
    }

    private void confirmCancel(String bookId, unnamed.CancelAmount amount) {
        // The booking may be gone by now; the cancel is then sent with a null fleet id.
        Book book = getViewModel().getBookById(bookId);
        String fee = CurrencyFormatter.format(amount.getCurrencyISO(), amount.getAmount());
        // Nothing is sent until the user confirms; keeping the booking just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.cancel_booking_confirm, fee))
                .setPositiveButton(R.string.cancel_booking, (dialog, which) ->
                        getViewModel().confirmCancel(book == null ? null : book.getFleetId(), bookId))
                .setNegativeButton(R.string.keep_booking, null)
                .show();
    }

    private void onAction(BookDetailViewModel.Action action, String bookId) {
        // Actions for a booking the view model does not have are dropped.
        Book book = getViewModel().getBookById(bookId);
        if (book == null) {
            return;
        }
        switch (action) {
            case EDIT_NOTE:
                // The note screen gets only the current note, in "edit" mode, and its answer
                // returns under REQUEST_NOTE.
                startActivityForResult(NoteActivity.newIntent(this, new BookInstructions(null, null, book.getNote()), "edit"), REQUEST_NOTE);
                break;
            case CALL_DRIVER:
                // The mobile call; a VoIP call needs the VoIP client, which this app does not have.
                if (getViewModel().isCallDriverMobileEnabled() && book.getDriverPhone() != null && !book.getDriverPhone().isEmpty()) {
                    // ACTION_DIAL only opens the dialer with the number filled in. Nothing happens
                    // when mobile calling is off or the driver has no phone.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + book.getDriverPhone())));
                }
                break;
            case CHAT:
                startActivity(ChatActivity.newIntent(this, bookId));
                break;
            case EDIT_DESTINATION:
            case EDIT_EXTRA_DESTINATION:
                // Both destination actions share one picker. The flag picks which current place is
                // shown and which request code carries the result.
                boolean extra = action == BookDetailViewModel.Action.EDIT_EXTRA_DESTINATION;
                // For the extra destination only the first extra place is offered; if there are
                // none, the picker starts from null.
                Place current = !extra ? book.getDestination()
                        : book.getExtraDestinations() == null || book.getExtraDestinations().isEmpty() ? null : book.getExtraDestinations().get(0);
                startActivityForResult(LocationActivity.createIntent(this, LocationActivity.Type.TO, book.getPickup(), current, false, true, false),
                        extra ? REQUEST_EXTRA_DESTINATION : REQUEST_DESTINATION);
                break;
            default:
                // Add services has its screen in another part of the app.
                break;
        }
    }

    private void shareLink(String url) {
        // A plain-text share of the tracking link, offered through a chooser titled with the track
        // string.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, getString(R.string.track)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results count only when the screen returned OK with data; a cancelled note or picker
        // changes nothing.
        if (requestCode == REQUEST_NOTE && resultCode == RESULT_OK && data != null) {
            getViewModel().saveNote(bookId, data.getStringExtra(NoteActivity.EXTRA_NOTE));
        } else if ((requestCode == REQUEST_DESTINATION || requestCode == REQUEST_EXTRA_DESTINATION) && resultCode == RESULT_OK && data != null) {
            // The request code tells the view model whether the picked place replaces the
            // destination or the extra destination.
            getViewModel().changeDestination(bookId, (Place) data.getSerializableExtra(LocationActivity.EXTRA_DESTINATION),
                    requestCode == REQUEST_EXTRA_DESTINATION);
        }
    }
}
