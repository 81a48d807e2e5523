package unnamed;

/**
 * A recent trip.
 */
public class Trip {
}
