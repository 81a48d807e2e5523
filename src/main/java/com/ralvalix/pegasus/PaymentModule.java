/*
 * Binds the payment-related view models into the class-keyed map and registers CardActivity for
 * member injection. CardActivity's entry just runs Dagger's generated MembersInjector behind the
 * untyped MemberInjection that App.inject looks up by the activity's exact class.
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import com.ralvalix.pegasus.ui.payment_method.CardActivity;

import dagger.Binds;
import dagger.MembersInjector;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.AddCardViewModel;
import unnamed.InboxDetailViewModel;
import unnamed.PaymentCompletedViewModel;

/**
 * The payment screens: the after-trip screens (payment, receipt, pending payments and rating share
 * one view model), the add-card and inbox-detail view models, and CardActivity's injected fragment.
 */
@Module
public abstract class PaymentModule {
    /**
     * One key serves every after-trip screen, so each of them names PaymentCompletedViewModel in
     * getViewModelClass().
     */
    @Binds
    @IntoMap
    @ClassKey(PaymentCompletedViewModel.class)
    abstract ViewModel bindPaymentCompletedViewModel(PaymentCompletedViewModel vm);

    @Binds @IntoMap @ClassKey(AddCardViewModel.class)
    abstract ViewModel bindAddCardViewModel(AddCardViewModel vm);

    @Binds @IntoMap @ClassKey(InboxDetailViewModel.class)
    abstract ViewModel bindInboxDetailViewModel(InboxDetailViewModel vm);

    @Provides @IntoMap @ClassKey(CardActivity.class)
    static AppModule.MemberInjection injectCardActivity(MembersInjector<CardActivity> injector) {
        // The cast relies on App.inject choosing this entry by the target's exact class.
        return target -> injector.injectMembers((CardActivity) target);
    }
}
