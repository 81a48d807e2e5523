/*
 * Drives the cancel flow for one booking. onCreate loads the booking, wires the fee observer and
 * the buttons, then asks the view model for the current cancel amount. When the amount arrives,
 * the fee text is filled and the confirm button shown. Confirming sends the cancel, and the screen
 * closes only when a bus update marks that booking gone.
 */
package com.ralvalix.pegasus.ui.book.cancel;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qupworld.coastcab.R;
import com.ralvalix.pegasus.AppActivity;
import com.squareup.otto.Subscribe;

import unnamed.Book;
import unnamed.BookDetailViewModel;
import unnamed.BookUpdateEvent;
import unnamed.CurrencyFormatter;
import unnamed.ViewUtils;

/**
 * Cancelling a booking (extra "bookId"; "isDelivery" for an order): asks the server what it costs
 * now, shows it, and cancels on confirm. Closes once the booking is gone.
 */
public class CancelActivity extends AppActivity<BookDetailViewModel> {

    private String bookId;

    @Override
    public int getLayoutId() {
        return R.layout.cancel_act;
    }

    @Override
    public Class<BookDetailViewModel> getViewModelClass() {
        return BookDetailViewModel.class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        // A missing id, or a booking the view model no longer has, ends the screen before any
        // observer or click handler is set.
        Book book = bookId == null ? null : getViewModel().getBookById(bookId);
        if (book == null) {
            finish();
            return;
        }
        setTitle(getIntent().getBooleanExtra("isDelivery", false) ? R.string.cancel_order : R.string.cancel_booking);
        getViewModel().getCancelAmount().observe(this, request -> {
            // The LiveData carries a pair, and only its second part, the amount with its currency,
            // is shown here.
            String fee = CurrencyFormatter.format(request.getSecond().getCurrencyISO(), request.getSecond().getAmount());
            ((TextView) findViewById(R.id.tvCancelFee)).setText(getString(R.string.cancel_booking_confirm, fee));
            ViewUtils.show(findViewById(R.id.btnConfirmCancel));
        });
        ViewUtils.onClick(findViewById(R.id.btnConfirmCancel), v -> {
            // Confirming does not close the screen; onBookUpdateEvent does, once an update reports
            // the booking gone.
            getViewModel().confirmCancel(book.getFleetId(), bookId);
            // ViewUtils.onClick takes a Kotlin function, so the Java lambda returns Unit.
            return kotlin.Unit.INSTANCE;
        });
        ViewUtils.onClick(findViewById(R.id.btnKeepBook), v -> {
            finish();
            return kotlin.Unit.INSTANCE;
        });
        // The request is sent last, after the observer is in place, so the answer fills the fee
        // text.
        getViewModel().getCancelAmountForBook(book.getFleetId(), bookId);
    }

    @Subscribe
    public void onBookUpdateEvent(BookUpdateEvent event) {
        // Only an update for this booking with updateStatus -1 closes the screen; all other
        // updates are ignored.
        if (bookId.equals(event.getBook().getBookId()) && event.getBook().getUpdateStatus() == -1) {
            finish();
        }
    }
}
