package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * The fragment base under its other name.
 */
public abstract class BaseFragment<VM extends ViewModel> extends BaseMvpFragment<VM> {
}
