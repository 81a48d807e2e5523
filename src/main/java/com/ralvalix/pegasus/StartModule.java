/*
 * Binds the four start-flow view models into the class-keyed map ViewModelFactory reads; each key
 * is the class a screen names in getViewModelClass().
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.DeepLinkViewModel;
import unnamed.HomeViewModel;
import unnamed.LauncherViewModel;
import unnamed.SignInViewModel;

/** The view models of the start, sign-in, home and deep-link screens. */
@Module
public abstract class StartModule {
    /**
     * A screen that asks for a class with no entry in any module gets an IllegalArgumentException
     * from ViewModelFactory.
     */
    @Binds @IntoMap @ClassKey(LauncherViewModel.class)
    abstract ViewModel bindLauncherViewModel(LauncherViewModel vm);

    @Binds @IntoMap @ClassKey(SignInViewModel.class)
    abstract ViewModel bindSignInViewModel(SignInViewModel vm);

    @Binds @IntoMap @ClassKey(HomeViewModel.class)
    abstract ViewModel bindHomeViewModel(HomeViewModel vm);

    @Binds @IntoMap @ClassKey(DeepLinkViewModel.class)
    abstract ViewModel bindDeepLinkViewModel(DeepLinkViewModel vm);
}
