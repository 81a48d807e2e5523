package unnamed;

/**
 * Short line for a booking list.
 */
public class BookingSummary {
}
