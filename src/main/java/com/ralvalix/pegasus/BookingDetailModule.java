/*
 * Binds the booking-detail view models into the class-keyed map and hands the booking screens
 * their ids by hand rather than through Dagger's generated injectors. Each MemberInjection reads
 * the "bookId" extra through bookIdOf. bookIdOf turns a missing intent, a detached fragment or a
 * missing extra into an empty string, so the screens never see null. Fragments read their host
 * activity's intent, so they get a real id only when injected while attached. DeliveryModule
 * reuses bookIdOf for its delivery detail.
 */
package com.ralvalix.pegasus;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.ralvalix.pegasus.ui.book.update.BookUpdateActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.BookDetailConfirmFragment;
import unnamed.BookDetailFragment;
import unnamed.BookDetailViewModel;
import unnamed.BookLocationViewModel;
import unnamed.BookTransportFragment;
import unnamed.BookTransportSheet;
import unnamed.BookUpdateViewModel;

/**
 * A booking after it is made: its view models, and the bookId (and updateMode) its screens take
 * from the intent they were started with (a fragment: its activity's intent).
 */
@Module
public abstract class BookingDetailModule {

    @Binds @IntoMap @ClassKey(BookDetailViewModel.class)
    abstract ViewModel bindBookDetailViewModel(BookDetailViewModel vm);

    @Binds @IntoMap @ClassKey(BookLocationViewModel.class)
    abstract ViewModel bindBookLocationViewModel(BookLocationViewModel vm);

    @Binds @IntoMap @ClassKey(BookUpdateViewModel.class)
    abstract ViewModel bindBookUpdateViewModel(BookUpdateViewModel vm);

    @Binds @IntoMap @ClassKey(unnamed.MyBookingsViewModel.class)
    abstract ViewModel bindMyBookingsViewModel(unnamed.MyBookingsViewModel vm);

    static String bookIdOf(Intent intent) {
        // Example: a null intent, an intent without "bookId", or one whose extra is null all give
        // "".
        String bookId = intent == null ? null : intent.getStringExtra("bookId");
        return bookId == null ? "" : bookId;
    }

    static String bookIdOf(Fragment fragment) {
        // getActivity() is null before attach or after detach, and the id then falls back to ""
        // through the null intent.
        Activity activity = fragment.getActivity();
        return bookIdOf(activity == null ? null : activity.getIntent());
    }

    @Provides @IntoMap @ClassKey(BookDetailFragment.class)
    static AppModule.MemberInjection injectBookDetailFragment() {
        return target -> ((BookDetailFragment) target).bookId = bookIdOf((Fragment) target);
    }

    @Provides @IntoMap @ClassKey(BookDetailConfirmFragment.class)
    static AppModule.MemberInjection injectBookDetailConfirmFragment() {
        return target -> ((BookDetailConfirmFragment) target).bookId = bookIdOf((Fragment) target);
    }

    @Provides @IntoMap @ClassKey(BookTransportFragment.class)
    static AppModule.MemberInjection injectBookTransportFragment() {
        return target -> {
            BookTransportFragment fragment = (BookTransportFragment) target;
            // The Java half and its base sheet (the Kotlin half) each keep the id.
            fragment.bookId = bookIdOf(fragment);
            ((BookTransportSheet) fragment).bookId = fragment.bookId;
        };
    }

    @Provides @IntoMap @ClassKey(BookUpdateActivity.class)
    static AppModule.MemberInjection injectBookUpdateActivity() {
        return target -> {
            BookUpdateActivity activity = (BookUpdateActivity) target;
            // Same empty-string fallback as the fragments, read straight from the activity's own
            // start intent.
            activity.bookId = bookIdOf(activity.getIntent());
            // A missing "updateMode" extra gives 0.
            activity.updateMode = activity.getIntent().getIntExtra("updateMode", 0);
        };
    }
}
