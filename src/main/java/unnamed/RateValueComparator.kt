/*
 * Orders rate packages by getValue() in ascending order, using its natural compareTo.
 */
package unnamed

import java.util.Comparator

object RateValueComparator : Comparator<RatePackage> {

    override fun compare(packageObj1: RatePackage, packageObj2: RatePackage): Int {
        return packageObj1.getValue().compareTo(packageObj2.getValue())
    }
}
