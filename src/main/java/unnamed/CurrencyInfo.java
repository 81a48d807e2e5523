package unnamed;

/**
 * Currency of the fleet.
 */
public class CurrencyInfo {
    private String iso;

    /** ISO 4217 code, e.g. "USD". */
    public String getIso() {
        return iso;
    }
}
