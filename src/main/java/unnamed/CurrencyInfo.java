package unnamed;

/**
 * Currency of the fleet.
 */
public class CurrencyInfo {
}
