package unnamed;

import java.io.Serializable;

/**
 * A rate package offered for a booking.
 */
public class RatePackage implements Serializable {
    private double value;

    public double getValue() {
        return value;
    }
}
