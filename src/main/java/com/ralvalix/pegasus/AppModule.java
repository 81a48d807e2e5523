/*
 * Holds the graph-wide pieces: one Otto bus for the component's life, and declarations of the two
 * class-keyed maps the feature modules add to.
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import com.squareup.otto.Bus;

import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.Multibinds;

/**
 * Provides the shared objects, the view models by class and the member injection of the screens
 * by class.
 */
@Module
public abstract class AppModule {

    /** Fills the @Inject fields of one kind of screen. */
    public interface MemberInjection {
        void inject(Object target);
    }

    @Provides
    @Singleton
    static Bus provideBus() {
        // Singleton, so one bus serves every screen and ServerPush, and a post from any producer
        // reaches every registered screen.
        return new Bus();
    }

    @Multibinds
    abstract Map<Class<?>, ViewModel> viewModels();

    @Multibinds
    abstract Map<Class<?>, MemberInjection> injectors();
}
