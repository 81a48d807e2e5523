/*
 * Declares registering a Service under a URL, with a boolean answer.
 */
package unnamed;

/**
 * Registers a {@link Service} under its URL.
 */
public interface ServiceRegistryContract {
    boolean register(String url, Service service);
}
