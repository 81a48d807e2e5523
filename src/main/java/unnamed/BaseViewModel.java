/*
 * Holds what every screen's view model shares: the injected repository, the loading, sign-in
 * prompt and error streams, and RxJava subscriptions that end with the view model. Many one-line
 * methods are alternate names that forward to showLoading, hideLoading or handleRequestError, so
 * callers may use any of them. A failure ends the loading first, then posts the throwable, which
 * is null when no cause is given.
 */
package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

/**
 * Base of the app's view models: the one repository (also reached as repository(), dataManager and
 * apis), the loading state the screen shows, and the request errors it reports.
 */
public abstract class BaseViewModel extends ViewModel {
    /**
     * Set by field injection, so it is null until the injector runs; isReady guards against that.
     */
    @Inject
    public AppRepository repository;

    /**
     * Starts at false, so an observer sees no spinner before the first request.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final SingleLiveEvent<Throwable> error = new SingleLiveEvent<>();

    public AppRepository repository() {
        return repository;
    }

    public AppRepository getDataManager() {
        return repository;
    }

    public AppRepository getApis() {
        return repository;
    }

    private final MutableLiveData<Boolean> signInPrompt = new MutableLiveData<>(false);

    /** Whether the screen should offer to sign in; getSignInPrompt() follows it. */
    public void shouldShowSignInPrompt(boolean show) {
        // Uses setValue, unlike the loading calls, so it must be called on the main thread.
        signInPrompt.setValue(show);
    }

    public LiveData<Boolean> getSignInPrompt() {
        return signInPrompt;
    }

    /** The screen hands itself over once the view model is made for it. */
    public void onAttach(Context context) {
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public void showLoading() {
        // postValue may be called from any thread. The value reaches observers later on the main
        // thread, and if several posts land before delivery, only the last is seen.
        loading.postValue(true);
    }

    public void hideLoading() {
        loading.postValue(false);
    }

    public void showProgress() {
        showLoading();
    }

    public void progress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void hide() {
        hideLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }

    /** The screen was opened from a campaign's notification: the backend counts the opening. */
    public void openCampaign(String campaignId) {
        CampaignTracking.track(this, campaignId);
    }

    /** A request failed: the loading ends and the screen reports the error. */
    public void handleRequestError(Throwable throwable) {
        // Loading is cleared before the error is posted, so a failure always ends the spinner,
        // even on a screen that ignores errors.
        hideLoading();
        error.postValue(throwable);
    }

    public void handleRequestError() {
        // Posts null as the error, so observers of getError must accept a null throwable.
        handleRequestError(null);
    }

    public void showError() {
        handleRequestError(null);
    }

    public void onError() {
        handleRequestError(null);
    }

    public void onRequestError() {
        handleRequestError(null);
    }

    public void handleError() {
        handleRequestError(null);
    }

    /** The rider is signed in, so the screen's data can be loaded. */
    public boolean isReady() {
        // Also false while the repository is not yet injected.
        return repository != null && repository.isLoggedIn();
    }

    /** Reloads the screen's data; force also when it is fresh. View models that keep data override it. */
    public void refresh(boolean force) {
    }

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /** A subscription that ends with the view model. */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        // clear disposes every added subscription but keeps the container usable. Requests started
        // through addDisposable stop once the view model is cleared.
        disposables.clear();
    }
}
