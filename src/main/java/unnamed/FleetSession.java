package unnamed;

/**
 * Fleet session returned with the fleet config.
 */
public class FleetSession {
}
