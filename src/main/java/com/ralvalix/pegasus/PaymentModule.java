package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import unnamed.PaymentCompletedViewModel;

/** The after-trip screens: payment, receipt, pending payments and rating share one view model. */
@Module
public abstract class PaymentModule {
    @Binds
    @IntoMap
    @ClassKey(PaymentCompletedViewModel.class)
    abstract ViewModel bindPaymentCompletedViewModel(PaymentCompletedViewModel vm);
}
