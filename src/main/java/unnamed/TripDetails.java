package unnamed;

/**
 * Trip details.
 */
public class TripDetails {

    public static class Option {
    }
}
