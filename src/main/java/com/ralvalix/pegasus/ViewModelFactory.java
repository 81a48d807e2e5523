/*
 * Takes the graph's map of view-model providers keyed by class and gives ViewModelProvider an
 * instance of the exact class asked for.
 */
package com.ralvalix.pegasus;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates the view models through the object graph, so their @Inject constructors run.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<?>, Provider<ViewModel>> creators;

    @Inject
    ViewModelFactory(Map<Class<?>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The lookup uses the exact class, so a subclass or an unbound class has no creator.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            throw new IllegalArgumentException("No view model bound for " + modelClass);
        }
        // cast checks the provider's result against the requested class and throws
        // ClassCastException if a key was bound to another type.
        return modelClass.cast(creator.get());
    }
}
