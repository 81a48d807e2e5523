/*
 * Process-wide holder of session values keyed by name; its single instance is made when the class
 * loads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** In-memory values of the current session; emptied by AppDataStore.resetAll. */
public final class SessionCache {
    private static final SessionCache INSTANCE = new SessionCache();

    private final Map<String, Object> values = new HashMap<>();

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the instance.
     */
    public synchronized void clear() {
        values.clear();
    }
}
