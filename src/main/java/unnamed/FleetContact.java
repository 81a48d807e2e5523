package unnamed;

/**
 * Contact data of the fleet.
 */
public class FleetContact {
}
