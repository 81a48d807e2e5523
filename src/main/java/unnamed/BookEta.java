package unnamed;

/**
 * Estimated arrival of a booking.
 */
public class BookEta {
}
