/*
 * Adds the single trip-options view model to the class-keyed view-model map, under the class its
 * screens request.
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.OptionViewModel;

/** Booking a ride: the trip options' view models (rate and flight screens). */
@Module
public abstract class TripOptionsModule {
    @Binds @IntoMap @ClassKey(OptionViewModel.class)
    abstract ViewModel bindOptionViewModel(OptionViewModel vm);
}
