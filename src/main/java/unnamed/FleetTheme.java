package unnamed;

/**
 * Colours of the fleet.
 */
public class FleetTheme {
}
