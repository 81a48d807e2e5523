package unnamed;

/**
 * Estimated arrival of a booking, with its fare.
 */
public class BookEta {
    private Double etaFare;
    private double markupDifference;
    private java.util.ArrayList<RatePackage> packages;

    public BookEta() {
    }

    public BookEta(Double etaFare, double markupDifference) {
        this.etaFare = etaFare;
        this.markupDifference = markupDifference;
    }

    public Double getEtaFare() {
        return etaFare;
    }

    /** The hourly/daily packages offered with this fare. */
    public java.util.ArrayList<RatePackage> getPackages() {
        return packages;
    }

    public double getMarkupDifference() {
        return markupDifference;
    }
}
