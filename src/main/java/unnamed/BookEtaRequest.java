/*
 * Immutable request with public final fields; the one-argument constructor leaves direction and
 * packageId null, asking for the trip's own direction and no package.
 */
package unnamed;

/**
 * Asks the booking tab (on the bus) for ETA fares: of one vehicle type (vehicle -1: the chosen
 * one), for a direction (null: the trip's) and a package (null: none).
 */
public class BookEtaRequest {
    public final int vehicle;
    public final Book.Direction direction;
    public final String packageId;

    public BookEtaRequest(int vehicle, Book.Direction direction, String packageId) {
        this.vehicle = vehicle;
        this.direction = direction;
        this.packageId = packageId;
    }

    public BookEtaRequest(int vehicle) {
        this(vehicle, null, null);
    }
}
