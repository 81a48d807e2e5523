package unnamed;

/**
 * RVS settings.
 */
public class RvsConfig {
}
