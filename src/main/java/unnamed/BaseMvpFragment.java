/*
 * Gives every screen fragment one lifecycle: injection and the event bus on attach, layout
 * inflation on view creation, and bus registration between start and stop. The view model class
 * comes from the subclass's generic type argument, found by walking its superclasses. The instance
 * is fetched lazily from a ViewModelProvider scoped to the host activity, using the app's factory,
 * so fragments of one activity that ask for the same class share one instance. The other methods
 * are small helpers for titles, the action bar subtitle, the soft keyboard, the last location and
 * calling the driver, several of them reachable under more than one name.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ralvalix.pegasus.App;
import com.squareup.otto.Bus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the app's fragments: inflates the layout of getLayoutId() (or getLayoutRes() /
 * getLayoutResId()), shares the host activity's view model of the class it is typed with, and is
 * on the Otto bus while started.
 */
public abstract class BaseMvpFragment<VM extends ViewModel> extends Fragment {
    /**
     * Cached after the first lookup that finds an activity; it stays null before that.
     */
    private VM viewModel;
    /**
     * Assigned in onAttach, so it is null until the fragment is attached; onStart relies on it
     * being set by then.
     */
    private Bus eventBus;

    /**
     * This is the bottom of a chain: getLayoutResId calls getLayoutRes, which calls this. A
     * subclass may override any link, and an override higher in the chain makes the lower ones
     * unused. The default of 0 means the fragment has no view.
     */
    public int getLayoutId() {
        return 0;
    }

    public int getLayoutRes() {
        return getLayoutId();
    }

    public int getLayoutResId() {
        return getLayoutRes();
    }

    @Override
    public void onAttach(Context context) {
        App app = App.get(context);
        // Injected members are set before super.onAttach and before the bus is read, so every
        // later lifecycle step can use them.
        app.inject(this);
        super.onAttach(context);
        eventBus = app.getComponent().bus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        // A 0 layout returns no view, so getView() stays null for such a fragment. Passing false
        // leaves attaching the view to the container to the fragment manager.
        return layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so its subscriber methods get bus events
        // only then. onStop undoes this before super.onStop, the mirror of the order used here.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    /** The view model of the host activity for the class this fragment is typed with. */
    @SuppressWarnings("unchecked")
    public VM getViewModel() {
        // While detached it returns null and caches nothing, so a later call retries. Because the
        // provider is keyed by the host activity, the instance outlives this fragment and sibling
        // fragments resolving the same class get it too.
        if (viewModel == null && getActivity() != null) {
            viewModel = new ViewModelProvider(requireActivity(),
                    App.get(requireContext()).getComponent().viewModelFactory())
                    .get((Class<VM>) viewModelClass(getClass()));
        }
        return viewModel;
    }

    /** Kotlin's mViewModel. */
    public VM getMViewModel() {
        return getViewModel();
    }

    public VM getPresenter() {
        return getViewModel();
    }

    public Bus getEventBus() {
        return eventBus;
    }

    public Bus getBus() {
        return eventBus;
    }

    /** Back pressed on the host; true when this fragment handled it. */
    public boolean onBackPressed() {
        return false;
    }

    public void setToolbarTitle(String title) {
        requireActivity().setTitle(title);
    }

    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    /** A screen's own header view: its title is the host's title (setHeaderTitle). */
    public void setupHeader(View header) {
        // Any view is accepted, but only a TextView gets its text from setHeaderTitle.
        this.header = header;
    }

    public void setHeaderTitle(String title) {
        // A header that is not a TextView, or no header at all, still gets the activity title set
        // below.
        if (header instanceof android.widget.TextView) {
            ((android.widget.TextView) header).setText(title);
        }
        setToolbarTitle(title);
    }

    private View header;

    /** The chat header: the driver's name as the title, the vehicle as the subtitle. */
    public void setDriverName(String name) {
        setToolbarTitle(name);
    }

    public void setVehicleInfo(String info) {
        // Does nothing unless the host is an AppCompatActivity that has a support action bar.
        if (requireActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(info);
        }
    }

    public void showKeyboard(EditText editText) {
        showSoftKeyboard(editText);
    }

    public void showSoftKeyboard(View view) {
        // Focus is requested first because the input method shows for the focused view;
        // SHOW_IMPLICIT makes it a request, not a forced show.
        view.requestFocus();
        inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // Prefers the view holding focus and falls back to the fragment's root view. With neither
        // there is no window token to pass, so the call is skipped.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        View view = focus != null ? focus : getView();
        if (view != null) {
            inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Ends the loading the view model shows. */
    public void hideProgress() {
        // A view model outside BaseViewModel has no loading state, so nothing happens. The first
        // call here may also resolve and cache the view model.
        if (getViewModel() instanceof BaseViewModel) {
            ((BaseViewModel) getViewModel()).hideLoading();
        }
    }

    /** The device's last known location (null when unknown or not allowed), handed to callback. */
    public void requestLocation(kotlin.jvm.functions.Function1<? super android.location.Location, kotlin.Unit> callback) {
        android.location.Location last = null;
        android.location.LocationManager manager = (android.location.LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission, or without a location manager, no provider is read and
        // the callback gets null.
        if (manager != null && !PermissionUtils.needsPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Only enabled providers are read, and the fix with the largest getTime wins. For
            // example, a GPS fix at 1000 and a network fix at 1500 give the network fix.
            for (String provider : manager.getProviders(true)) {
                android.location.Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        // Runs synchronously on the calling thread, and runs even when the result is null.
        callback.invoke(last);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static Class<?> viewModelClass(Class<?> type) {
        // Starts at the concrete class and moves up. It takes the first type argument of the first
        // parameterized superclass whose argument is a class or a parameterized type; a
        // parameterized type yields its raw class. For a fragment declared as extending
        // BaseFragment<MapViewModel>, that is MapViewModel at the first step. A type variable, as
        // in BaseFragment's own superclass BaseMvpFragment<VM>, is skipped and the walk goes on.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
                if (argument instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) argument).getRawType();
                }
            }
        }
        // Reached when no superclass supplies a concrete argument, for example a subclass of raw
        // BaseFragment, or once the walk passes Object.
        throw new IllegalStateException(type + " names no view model class");
    }

    /** Dials phone in the phone app (the rider confirms the call there). */
    public void callPhone(String phone) {
        startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + phone)));
    }

    /** Offers a VoIP call to voipAccount and, when mobileEnabled, a mobile call to phone. */
    public void showCallOptions(String voipAccount, String phone, String driverName, boolean mobileEnabled, String bookId) {
        // Item 0 is always the VoIP call. The mobile call exists, as item 1, only when
        // mobileEnabled is true.
        String[] items = mobileEnabled
                ? new String[]{getString(com.qupworld.coastcab.R.string.call_driver_voip), getString(com.qupworld.coastcab.R.string.call_driver_mobile)}
                : new String[]{getString(com.qupworld.coastcab.R.string.call_driver_voip)};
        new androidx.appcompat.app.AlertDialog.Builder(requireContext()).setTitle(driverName)
                .setItems(items, (dialog, which) -> {
                    // Any index other than 0 dials phone through callPhone.
                    if (which == 0) stubs.support.VoipCalls.call(requireContext(), voipAccount, driverName, bookId);
                    else callPhone(phone);
                }).show();
    }
}
