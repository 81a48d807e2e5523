package unnamed;

/**
 * Estimated arrival of a booking.
 */
public class BookEta {
    private double meetDriverFee;
    private String currencyISO;
    private Double etaFare;
    private String promoCode;
    public double getMeetDriverFee() { return meetDriverFee; }
    public void setMeetDriverFee(double meetDriverFee) { this.meetDriverFee = meetDriverFee; }
    public String getCurrencyISO() { return currencyISO; }
    public void setCurrencyISO(String currencyISO) { this.currencyISO = currencyISO; }
    public Double getEtaFare() { return etaFare; }
    public void setEtaFare(Double etaFare) { this.etaFare = etaFare; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
}
