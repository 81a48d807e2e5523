package unnamed;

/**
 * Region settings returned with the fleet config.
 */
public class RegionSettings {
}
