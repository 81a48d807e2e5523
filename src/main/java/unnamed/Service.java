package unnamed;

/**
 * A service that a {@link ServiceRegistry} keeps under its URL.
 */
public interface Service {
}
