/*
 * Hosts the booking location screen. Callers build its intent with the booking id under the
 * "bookId" extra. The base activity gets BookLocationViewModel and the book_location_act layout.
 * onCreate attaches a BookLocationFragment to contentFrame only while that frame is still empty.
 */
package com.ralvalix.pegasus.ui.book.detail.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.BookLocationFragment;
import unnamed.BookLocationViewModel;
import unnamed.FragmentUtils;

public final class BookLocationActivity extends AppActivity<BookLocationViewModel> {

    /**
     * Single shared Companion; the static createIntent below delegates to it, so both call styles
     * give the same intent.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        public Companion() {}

        public final Intent createIntent(Context context, String bookId) {
            return new Intent(context, BookLocationActivity.class).putExtra("bookId", bookId);
        }
    }

    /** The intent that shows the booking's places (Kotlin callers call it on the class). */
    public static Intent createIntent(Context context, String bookId) {
        return companion.createIntent(context, bookId);
    }

    @Override
    public Class<BookLocationViewModel> getViewModelClass() {
        return BookLocationViewModel.class;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After a rotation or restore the fragment manager has already put the fragment back, and
        // adding another would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, new BookLocationFragment(), R.id.contentFrame);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_location_act;
    }
}
