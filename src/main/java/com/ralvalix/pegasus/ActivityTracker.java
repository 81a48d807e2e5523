/*
 * Keeps one reference to the activity that most recently resumed, fed by the app-wide lifecycle
 * callbacks that App registers. Pausing leaves the reference in place, and only destroying that
 * same activity clears it. getCurrentActivity() is therefore null only before any resume or after
 * the tracked screen is gone.
 */
package com.ralvalix.pegasus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's record of the screen on top: the activity resumed last, until it is destroyed (a paused
 * screen, as under the payment provider's page, is still the one a deep link reopens).
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clear only when the destroyed screen is the tracked one. If A resumed and then B
        // resumed, destroying A leaves B as current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
