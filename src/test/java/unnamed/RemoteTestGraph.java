package unnamed;

import android.content.Context;

import com.ralvalix.pegasus.NetworkModule;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/** The app's object graph for the data layer (the app component adds the screens). */
@Singleton
@Component(modules = NetworkModule.class)
public interface RemoteTestGraph {
    AppRepository repository();

    @Component.Factory
    interface Factory {
        RemoteTestGraph create(@BindsInstance Context context);
    }

    /** Kotlin tests compile before Dagger writes DaggerRemoteTestGraph; they come in here. */
    static RemoteTestGraph create(Context context) {
        return DaggerRemoteTestGraph.factory().create(context);
    }
}
