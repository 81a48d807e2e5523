package unnamed;

import androidx.lifecycle.Observer;

/** An observer of a LiveData's values (androidx Observer under the name the screens use). */
public interface DataObserver<T> extends Observer<T> {
}
