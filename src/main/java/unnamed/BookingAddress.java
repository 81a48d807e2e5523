package unnamed;

/**
 * The receipt of one booking.
 */
public class BookingAddress implements java.io.Serializable {
    private String bookId;
    // The ticket of a finished booking (get_ticket): what it cost, what is paid, how and where.
    private double total;
    private double paidAmount;
    private double pendingAmount;
    private String currencyISO;
    private String completedTime;
    private String timeZoneDestination;
    private String pickup;
    private String destination;
    private String driverName;
    private int paymentType;
    private String cardMask;
    private String paymentStatus;
    private Integer rating;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public double getTotal() { return total; }
    public double getPaidAmount() { return paidAmount; }
    public double getPendingAmount() { return pendingAmount; }
    public String getCurrencyISO() { return currencyISO; }
    public String getCompletedTime() { return completedTime; }
    public String getTimeZoneDestination() { return timeZoneDestination; }
    public String getPickup() { return pickup; }
    public String getDestination() { return destination; }
    public String getDriverName() { return driverName; }
    public int getPaymentType() { return paymentType; }
    public String getCardMask() { return cardMask; }
    public String getPaymentStatus() { return paymentStatus; }
    public Integer getRating() { return rating; }
}
