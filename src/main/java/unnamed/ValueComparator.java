/*
 * Orders rate packages by ascending value with Double.compare; showPackages uses it to order
 * package lists.
 */
package unnamed;

import java.util.Comparator;

public final class ValueComparator implements Comparator<RatePackage> {

    public final static ValueComparator INSTANCE = new ValueComparator();

    @Override
    public final int compare(RatePackage rate1, RatePackage rate2) {
        return Double.compare(rate1.getValue(), rate2.getValue());
    }
}
