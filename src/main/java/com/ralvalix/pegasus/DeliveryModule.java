package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.DeliveryViewModel;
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
}
