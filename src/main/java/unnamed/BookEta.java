package unnamed;

/**
 * Estimated arrival of a booking, with its fare.
 */
public class BookEta {
    private Double etaFare;
    private double markupDifference;

    public BookEta() {
    }

    public BookEta(Double etaFare, double markupDifference) {
        this.etaFare = etaFare;
        this.markupDifference = markupDifference;
    }

    public Double getEtaFare() {
        return etaFare;
    }

    public double getMarkupDifference() {
        return markupDifference;
    }
}
