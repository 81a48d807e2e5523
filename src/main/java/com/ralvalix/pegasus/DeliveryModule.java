/*
 * Binds the delivery, trip and receipt view models and fills two delivery fragments from their
 * host's start intent. The receipt fragment gets the serialized BookingAddress that
 * MyBookDetailActivity puts under "receipt" into its own intent just before creating that
 * fragment. The delivery detail gets its id through BookingDetailModule.bookIdOf. Both entries run
 * by hand, without Dagger's generated injectors.
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.BookingAddress;
import unnamed.DeliveryViewModel;
import unnamed.ReceiptDeliveryDetailFragment;
import unnamed.DeliveryDetailFragment;
import unnamed.ReceiptDeliveryDetailPresenter;
import unnamed.TripViewModel;

/** The delivery screens' view models; TripViewModel is the one trip every booking screen shares. */
@Module
public abstract class DeliveryModule {
    @Binds
    @IntoMap
    @ClassKey(DeliveryViewModel.class)
    abstract ViewModel bindDeliveryViewModel(DeliveryViewModel vm);

    @Binds
    @IntoMap
    @ClassKey(TripViewModel.class)
    abstract ViewModel bindTripViewModel(TripViewModel vm);

    @Binds
    @IntoMap
    @ClassKey(ReceiptDeliveryDetailPresenter.class)
    abstract ViewModel bindReceiptDeliveryDetailPresenter(ReceiptDeliveryDetailPresenter vm);

    /** The receipt a delivery receipt screen shows: its host was started with it under "receipt". */
    @Provides
    @IntoMap
    @ClassKey(ReceiptDeliveryDetailFragment.class)
    static AppModule.MemberInjection injectReceiptDeliveryDetailFragment() {
        return target -> {
            ReceiptDeliveryDetailFragment fragment = (ReceiptDeliveryDetailFragment) target;
            // A missing "receipt" extra leaves the field null, and a value of another type fails
            // the cast with ClassCastException. requireActivity throws if the fragment is not
            // attached.
            fragment.receipt = (BookingAddress) fragment.requireActivity().getIntent().getSerializableExtra("receipt");
        };
    }

    /** The delivery a delivery detail follows: its host was started with it under "bookId". */
    @Provides
    @IntoMap
    @ClassKey(DeliveryDetailFragment.class)
    static AppModule.MemberInjection injectDeliveryDetailFragment() {
        // Uses the shared fallback, so a detached fragment or a missing extra yields an empty id.
        return target -> ((DeliveryDetailFragment) target).bookId = BookingDetailModule.bookIdOf((androidx.fragment.app.Fragment) target);
    }
}
