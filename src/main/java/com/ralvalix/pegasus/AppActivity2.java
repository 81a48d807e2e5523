package com.ralvalix.pegasus;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.otto.Bus;

import unnamed.BaseMvpFragment;

/**
 * Base of the app's screens: the layout of getLayoutId() (or getLayoutResId()), the view model of
 * getViewModelClass() from the object graph, member injection, and the Otto bus for @Subscribe
 * methods while the screen exists.
 */
public abstract class AppActivity2<VM extends ViewModel> extends AppCompatActivity {
    private VM viewModel;
    private Bus eventBus;

    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    public abstract Class<VM> getViewModelClass();

    public VM getViewModel() {
        return viewModel;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    public ActivityTracker getActivityTracker() {
        return App.get(this).getActivityTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App app = App.get(this);
        app.inject(this);
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        viewModel = new ViewModelProvider(this, app.getComponent().viewModelFactory())
                .get(getViewModelClass());
        eventBus = app.getComponent().bus();
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /** Shows the up arrow on the action bar; it goes back. */
    public void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A shown fragment of the app may take the back press first. */
    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMvpFragment && fragment.isVisible()
                    && ((BaseMvpFragment<?>) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
