/*
 * Builds the Dagger component once at process start and registers the activity tracker. Member
 * injection is routed through the component's class-keyed map of MemberInjection entries, and
 * screens reach all of it through App.get(context).
 */
package com.ralvalix.pegasus;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: builds the object graph and tracks the screen on top.
 */
public class App extends Application {
    private final ActivityTracker activityTracker = new ActivityTracker();
    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any activity is created, because AppActivity.onCreate reads the
        // component for injection, view models and the bus.
        component = DaggerAppComponent.factory().create(this);
        registerActivityLifecycleCallbacks(activityTracker);
    }

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    public AppComponent getComponent() {
        return component;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /** Fills the @Inject fields of an activity or fragment that the graph knows. */
    public void inject(Object target) {
        // The lookup uses the exact runtime class. A class with no entry, including a subclass of
        // one that has an entry, is left untouched rather than failing.
        AppModule.MemberInjection injection = component.injectors().get(target.getClass());
        if (injection != null) {
            injection.inject(target);
        }
    }
}
