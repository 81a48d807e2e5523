/*
 * Builds and holds the receipt shown for one finished booking, and turns its payment status into
 * display text. The static factory `of` copies the fare, currency, stops, points, driver name and
 * active add-on services from a `Book`. It also maps the booking's numeric payment type to a
 * status string through `transactionStatusOf`. That string can later go to
 * `Companion.getStatusLabel`, which compares it case-insensitively and picks a localized or
 * capitalized label. Every other field is read or written only through its plain accessors.
 */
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

    // The delivery receipt: totals, payment, driver and rating, the stops.
    private Integer firstRqPaymentType;
    private PaymentCard creditInfo;
    private DeliveryInfo deliveryInfo;
    private String driverFirstOrFullName;
    private String vehicleType;
    private String plateNumber;
    private String avatar;
    private double totalCharged;
    private int pointsEarned;
    private float driverRate;
    private String ratingComment;
    private String walletName;
    private String iconUrl;
    private String transactionStatus;
    private String canceller;
    private double tipAfterCompleted;
    private double tip;
    public String getCurrencyISO() { return currencyISO; }
    public void setCurrencyISO(String currencyISO) { this.currencyISO = currencyISO; }
    public Integer getFirstRqPaymentType() { return firstRqPaymentType; }
    public void setFirstRqPaymentType(Integer firstRqPaymentType) { this.firstRqPaymentType = firstRqPaymentType; }
    public PaymentCard getCreditInfo() { return creditInfo; }
    public void setCreditInfo(PaymentCard creditInfo) { this.creditInfo = creditInfo; }
    public DeliveryInfo getDeliveryInfo() { return deliveryInfo; }
    public void setDeliveryInfo(DeliveryInfo deliveryInfo) { this.deliveryInfo = deliveryInfo; }
    public String getCompletedTime() { return completedTime; }
    public void setCompletedTime(String completedTime) { this.completedTime = completedTime; }
    public String getDriverFirstOrFullName() { return driverFirstOrFullName; }
    public void setDriverFirstOrFullName(String driverFirstOrFullName) { this.driverFirstOrFullName = driverFirstOrFullName; }
    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public double getTotal() { return total; }
    public void setTotal(double total) { this.total = total; }
    public double getTotalCharged() { return totalCharged; }
    public void setTotalCharged(double totalCharged) { this.totalCharged = totalCharged; }
    public int getPointsEarned() { return pointsEarned; }
    public void setPointsEarned(int pointsEarned) { this.pointsEarned = pointsEarned; }
    public float getDriverRate() { return driverRate; }
    public void setDriverRate(float driverRate) { this.driverRate = driverRate; }
    public String getRatingComment() { return ratingComment; }
    public void setRatingComment(String ratingComment) { this.ratingComment = ratingComment; }
    public String getPaymentStatus() { return paymentStatus; }
    public void setPaymentStatus(String paymentStatus) { this.paymentStatus = paymentStatus; }
    public String getWalletName() { return walletName; }
    public void setWalletName(String walletName) { this.walletName = walletName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getTransactionStatus() { return transactionStatus; }
    public void setTransactionStatus(String transactionStatus) { this.transactionStatus = transactionStatus; }
    public String getCanceller() { return canceller; }
    public void setCanceller(String canceller) { this.canceller = canceller; }
    public double getTipAfterCompleted() { return tipAfterCompleted; }
    public void setTipAfterCompleted(double tipAfterCompleted) { this.tipAfterCompleted = tipAfterCompleted; }
    public double getTip() { return tip; }
    public void setTip(double tip) { this.tip = tip; }

    public double getPaidAmount() { return paidAmount; }
    public double getPendingAmount() { return pendingAmount; }
    public String getTimeZoneDestination() { return timeZoneDestination; }
    public String getPickup() { return pickup; }
    public String getDestination() { return destination; }
    public String getDriverName() { return driverName; }
    public int getPaymentType() { return paymentType; }
    public String getCardMask() { return cardMask; }
    public Integer getRating() { return rating; }

    // The additional services the booking carried.
    private java.util.List<ServiceItem> services = new java.util.ArrayList<>();
    public java.util.List<ServiceItem> getServices() { return services; }

    /** The receipt of a finished delivery, from its booking: the fare, the stops, the services, the points and the payment. */
    public static BookingAddress of(Book book) {
        // Fields that `of` does not assign keep Java defaults: 0 for the numbers and null for
        // references such as `pickup` or `cardMask`.
        BookingAddress receipt = new BookingAddress();
        receipt.bookId = book.getBookId();
        // Uses the ETA's currency whenever an ETA exists, even if that currency is null, and falls
        // back to the booking's own currency only when there is no ETA at all.
        receipt.currencyISO = book.getBookETA() == null ? book.getCurrencyISO() : book.getBookETA().getCurrencyISO();
        // The boxed ETA fare is checked for null before it is unboxed into the double, so a
        // missing ETA or fare yields 0. For example, a fare of 12.5 gives a total of 12.5.
        receipt.total = book.getBookETA() == null || book.getBookETA().getEtaFare() == null ? 0 : book.getBookETA().getEtaFare();
        receipt.completedTime = book.getCompletedTime();
        receipt.pointsEarned = book.getPointsEarned();
        receipt.deliveryInfo = book.getDeliveryInfo();
        // The same payment type is kept twice: raw here, and as a status word on the next line.
        receipt.firstRqPaymentType = book.getPaymentType();
        receipt.transactionStatus = transactionStatusOf(book.getPaymentType());
        receipt.driverFirstOrFullName = book.getDriverFirstOrFullName();
        // A null service list leaves `services` empty rather than failing.
        if (book.getBookAddServices() != null) {
            for (AddService service : book.getBookAddServices()) {
                // Only active services are copied, each as name, null and fee; inactive ones never
                // appear on the receipt.
                if (service.getActive()) receipt.services.add(new ServiceItem(service.getName(), null, service.getFee()));
            }
        }
        return receipt;
    }

    /** How a booking of this payment type was paid, as the receipt names it: cash (by sender, by recipient), the wallet; null for a card. */
    private static String transactionStatusOf(Integer paymentType) {
        // Switching on a null `Integer` would throw `NullPointerException` when it is unboxed, so
        // null is handled first.
        if (paymentType == null) return null;
        // Only these four codes get a word; for example, 16 gives "cashBySender", and any other
        // code, such as 2, gives null.
        switch (paymentType) {
            case 1: return "cash";
            case 13: return "paxWallet";
            case 16: return "cashBySender";
            case 17: return "cashByRecipient";
            default: return null;
        }
    }

    /**
     * `Companion` holds no state, so this one shared instance serves every call, as in
     * `BookingAddress.Companion.getStatusLabel(...)`.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** How a payment ended, in words: the transaction status, with who cancelled or the wallet when they tell more. */
        public String getStatusLabel(android.content.Context context, String transactionStatus, String canceller, String walletName) {
            // A missing status shows as an empty string, never null.
            if (transactionStatus == null) return "";
            // Lower-casing with `Locale.US` keeps the matches below from depending on the device's
            // locale. It also lets "cashBySender" from `transactionStatusOf` match "cashbysender".
            String status = transactionStatus.toLowerCase(java.util.Locale.US);
            // A cancellation with no canceller, or an empty one, falls through and ends as
            // "Canceled" from the last line.
            if (status.equals("canceled") && canceller != null && !canceller.isEmpty()) {
                return context.getString(com.qupworld.coastcab.R.string.status_canceled_by, canceller);
            }
            // The fee strings are parsed as HTML with flag 0 and flattened to plain text, so any
            // markup in the resource is dropped from the label.
            if (status.equals("cashbysender") || status.equals("cashbyrecipient")) {
                return androidx.core.text.HtmlCompat.fromHtml(context.getString(status.equals("cashbysender")
                        ? com.qupworld.coastcab.R.string.fee_by_sender : com.qupworld.coastcab.R.string.fee_by_recipient), 0).toString();
            }
            // The wallet name replaces only statuses containing "wallet"; for example, "paxWallet"
            // lower-cases to "paxwallet" and shows the wallet's name. Without a name it falls
            // through to "PaxWallet".
            if (walletName != null && !walletName.isEmpty() && status.contains("wallet")) {
                return walletName;
            }
            // Capitalizes the first character of the original, un-lowered status, so "cash"
            // becomes "Cash". An empty string reaches `charAt(0)`, which throws
            // `StringIndexOutOfBoundsException`.
            return Character.toUpperCase(transactionStatus.charAt(0)) + transactionStatus.substring(1);
        }
    }
}
