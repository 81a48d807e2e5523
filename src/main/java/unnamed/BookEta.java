/*
 * Plain Java holder for one ETA quote: the fare, its markup difference, the meet-driver fee,
 * currency, promo code, offered packages, a promo-adjusted fare and an add-on price. The boxed
 * Double fields can be null while the primitive doubles start at 0.0, which the transport sheet
 * relies on when it shows a null etaFare as 0 and the tip row only for a zero markup.
 */
package unnamed;

/**
 * Estimated arrival of a booking, with its fare.
 */
public class BookEta {
    private Double etaFare;
    private double markupDifference;
    private double meetDriverFee;
    private String currencyISO;
    private String promoCode;
    private java.util.ArrayList<RatePackage> packages;
    /** The fare after a promo, and the add-on price; null when none. */
    private Double newETAFare;
    private Double addOnPrice;

    public Double getNewETAFare() { return newETAFare; }
    public void setNewETAFare(Double newETAFare) { this.newETAFare = newETAFare; }
    public Double getAddOnPrice() { return addOnPrice; }
    public void setAddOnPrice(Double addOnPrice) { this.addOnPrice = addOnPrice; }

    public BookEta() {
    }

    /**
     * All other fields keep their defaults: null for objects and boxed values, 0.0 for the
     * primitive fees.
     */
    public BookEta(Double etaFare, double markupDifference) {
        this.etaFare = etaFare;
        this.markupDifference = markupDifference;
    }

    public Double getEtaFare() {
        return etaFare;
    }

    public void setEtaFare(Double etaFare) {
        this.etaFare = etaFare;
    }

    /** The hourly/daily packages offered with this fare. */
    public java.util.ArrayList<RatePackage> getPackages() {
        return packages;
    }

    public double getMarkupDifference() {
        return markupDifference;
    }

    public double getMeetDriverFee() { return meetDriverFee; }
    public void setMeetDriverFee(double meetDriverFee) { this.meetDriverFee = meetDriverFee; }
    public String getCurrencyISO() { return currencyISO; }
    public void setCurrencyISO(String currencyISO) { this.currencyISO = currencyISO; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
}
