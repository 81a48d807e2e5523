/*
 * Every screen's onCreate goes through here in a fixed order: member injection from the graph, the
 * framework's own onCreate, the layout, the view model from ViewModelFactory, then registration on
 * the shared Otto bus. A BaseViewModel is attached to the screen, and its loading and error
 * LiveData drive a shared blocking spinner and a generic error toast. Subclasses call
 * super.onCreate first and can then rely on getViewModel() and getEventBus() being set. Back
 * presses reach visible app fragments before the activity.
 */
package com.ralvalix.pegasus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.qupworld.coastcab.R;
import com.squareup.otto.Bus;

import unnamed.BaseMvpFragment;
import unnamed.BaseViewModel;

/**
 * Base of the app's screens: the layout of getLayoutId() (or getLayoutResId()), the view model of
 * getViewModelClass() from the object graph, member injection, and the Otto bus for @Subscribe
 * methods while the screen exists.
 */
public abstract class AppActivity<VM extends ViewModel> extends AppCompatActivity {
    private VM viewModel;
    private Bus eventBus;
    private AlertDialog loadingDialog;

    /**
     * Zero means no layout: onCreate then skips setContentView, and the subclass builds its own
     * content.
     */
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
        // Injection comes before super.onCreate, so the @Inject fields are already set when the
        // framework and the subclass start using the screen.
        app.inject(this);
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // ViewModelProvider keeps the view model across recreation of the same screen, so the
        // graph's factory is called only when none is stored yet. onAttach and the observers below
        // still run on every onCreate.
        viewModel = new ViewModelProvider(this, app.getComponent().viewModelFactory())
                .get(getViewModelClass());
        if (viewModel instanceof BaseViewModel) {
            BaseViewModel baseViewModel = (BaseViewModel) viewModel;
            baseViewModel.onAttach(this);
            baseViewModel.getLoading().observe(this, this::showLoading);
            baseViewModel.getError().observe(this, error ->
                    Toast.makeText(this, R.string.error_request, Toast.LENGTH_SHORT).show());
        }
        eventBus = app.getComponent().bus();
        // This pairs with the unregister in onDestroy, so @Subscribe methods receive events for
        // the screen's whole life, even while it is in the background.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /** A blocking spinner while the view model loads. */
    private void showLoading(Boolean loading) {
        // A null value counts as not loading. Repeated true values keep the one dialog instead of
        // stacking spinners, and repeated false values do nothing once the dialog is gone.
        if (Boolean.TRUE.equals(loading) && loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).show();
        } else if (!Boolean.TRUE.equals(loading) && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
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
        // The first visible BaseMvpFragment whose onBackPressed returns true consumes the press;
        // if none does, the activity's normal back handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMvpFragment && fragment.isVisible()
                    && ((BaseMvpFragment<?>) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
