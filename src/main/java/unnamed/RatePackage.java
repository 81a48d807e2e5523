/*
 * Holds a package and looks up its fees by currency. Two packages are equal when their packageId
 * matches. feeByCurrencies returns the first fee entry in the asked currency, or an empty one.
 */
package unnamed;

import java.io.Serializable;

/**
 * A rate package offered for a booking.
 */
public class RatePackage implements Serializable {
    private double value;
    // The package as the ETA answer gives it (hourly/daily packages).
    private String packageId;
    private String name;
    private double duration;
    private double coveredDistance;
    private boolean daily;
    private java.util.List<FeeByCurrency> feesByCurrencies;

    public double getValue() {
        return value;
    }

    public String getPackageId() { return packageId; }
    public String getName() { return name; }
    /** Hours (days when isDaily()) the base fare covers. */
    public double getDuration() { return duration; }
    public double getCoveredDistance() { return coveredDistance; }
    public boolean isDaily() { return daily; }

    /** The fees in this currency; all zero when the package has none in it. */
    public FeeByCurrency feeByCurrencies(String currencyISO) {
        // A null fee list is treated as an empty one.
        if (feesByCurrencies != null) {
            for (FeeByCurrency fee : feesByCurrencies) {
                // Entries without a currencyISO never match; if one currency has two entries, the
                // first wins.
                if (fee.currencyISO != null && fee.currencyISO.equals(currencyISO)) return fee;
            }
        }
        // A new all-zero object on each call, so changing it changes no package.
        return new FeeByCurrency();
    }

    /** One package is one packageId. */
    @Override
    public boolean equals(Object other) {
        // Two packages with a null packageId are equal.
        return other instanceof RatePackage && java.util.Objects.equals(packageId, ((RatePackage) other).packageId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(packageId);
    }

    /**
     * Nested, so the outer class can read its private currencyISO, which has no getter.
     */
    public static class FeeByCurrency implements Serializable {
        private String currencyISO;
        private double basedFee;
        private double extraDuration;
        private double extraDistance;

        public double getBasedFee() { return basedFee; }
        public double getExtraDuration() { return extraDuration; }
        public double getExtraDistance() { return extraDistance; }
    }
}
