/*
 * Declares the singleton object graph built from the feature modules. It exposes the shared
 * objects that screens pull out directly, including the view-model factory and the class-keyed
 * injector map that App.inject uses.
 */
package com.ralvalix.pegasus;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.util.Map;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import unnamed.AppDataStore;
import unnamed.AppRepository;

/**
 * The app's object graph.
 */
@Singleton
@Component(modules = {AppModule.class, NetworkModule.class, PaymentModule.class, PromoModule.class, StartModule.class, BookingDetailModule.class, AccountModule.class, ChatModule.class, DeliveryModule.class, TripOptionsModule.class})
public interface AppComponent {
    Context context();

    Gson gson();

    Bus bus();

    AppDataStore dataStore();

    AppRepository repository();

    ViewModelFactory viewModelFactory();

    Map<Class<?>, AppModule.MemberInjection> injectors();

    @Component.Factory
    interface Factory {
        /**
         * The Context given here, the Application passed from App.onCreate, is bound as an
         * instance, so anything in the graph that injects Context gets the application.
         */
        AppComponent create(@BindsInstance Context context);
    }
}
