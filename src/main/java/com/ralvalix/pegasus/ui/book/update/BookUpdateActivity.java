/*
 * Hosts a booking update screen whose bookId and updateMode are filled by injection. onCreate
 * attaches the update fragment to contentFrame only in mode 1, and only when the frame is empty.
 * An Otto subscriber closes the screen on a matching update event.
 */
package com.ralvalix.pegasus.ui.book.update;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import unnamed.BookUpdateEvent;
import unnamed.BookUpdateFragment;
import unnamed.BookUpdateViewModel;
import unnamed.FragmentUtils;
import kotlin.jvm.internal.Intrinsics;

public final class BookUpdateActivity extends AppActivity<BookUpdateViewModel> {

    /**
     * Only value 1 makes onCreate show the update fragment; in any other mode contentFrame stays
     * empty.
     */
    @Inject
    public int updateMode;

    @Inject
    public String bookId = "";

    // Closes the screen once the booking shown here reports update status -1.
    @Subscribe
    public final void onBookUpdateEvent(BookUpdateEvent bookUpdateEvent) {
        Intrinsics.checkNotNullParameter(bookUpdateEvent, "event");
        // Both conditions are required: a matching booking with any other status, or status -1 for
        // another booking, does nothing.
        if (Intrinsics.areEqual(bookId, bookUpdateEvent.getBook().getBookId()) && bookUpdateEvent.getBook().getUpdateStatus() == -1) {
            finish();
        }
    }

    @Override
    public Class<BookUpdateViewModel> getViewModelClass() {
        return BookUpdateViewModel.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_update_act;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (updateMode == 1) {
            BookUpdateFragment bookUpdateFragment = new BookUpdateFragment();
            // The fragment is built before the check but is attached only when no restored
            // fragment already fills contentFrame.
            if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
                FragmentUtils.addFragment(this, bookUpdateFragment, R.id.contentFrame);
            }
        }
    }
}
