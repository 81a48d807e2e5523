package unnamed;

import java.util.List;

/**
 * One booking as the local store keeps it (one JSON row per bookId).
 */
public class Book {
    private String bookId;
    private int status;
    private boolean cancelled;
    private boolean available;
    private boolean flag;
    private boolean visible;
    private boolean read;
    private int progress;
    private int eta;
    private BookEta bookETA;
    private Address2 pickup;
    private Address2 destination;
    private Address2 geo;
    private List<Address2> locations;
    private int earnings;
    private String tripId;
    private String bookingStatus;
    private String note;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public BookEta getBookETA() {
        return bookETA;
    }

    public void setBookETA(BookEta bookETA) {
        this.bookETA = bookETA;
    }

    public Address2 getPickup() {
        return pickup;
    }

    public void setPickup(Address2 pickup) {
        this.pickup = pickup;
    }

    public Address2 getDestination() {
        return destination;
    }

    public void setDestination(Address2 destination) {
        this.destination = destination;
    }

    public Address2 getGeo() {
        return geo;
    }

    public void setGeo(Address2 geo) {
        this.geo = geo;
    }

    public List<Address2> getLocations() {
        return locations;
    }

    public void setLocations(List<Address2> locations) {
        this.locations = locations;
    }

    public int getEarnings() {
        return earnings;
    }

    public void setEarnings(int earnings) {
        this.earnings = earnings;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // A delivery order: its stops, vehicle, time, promo and payment as createOrder sends them.
    private DeliveryInfo deliveryInfo;
    private String vehicleTypeRequest;
    private String vehicleImageRequest;
    private String fleetId;
    private String sessionKey;
    private String pickUpTime;
    private String promoCustomerType;
    private String promo;
    private String promoValue;
    private PromoInfo promoInfo;
    private int paymentType;
    private String creditToken;
    private String cardMask;
    private String cardType;
    private String bookFrom;
    private String jobType;
    private boolean walletAppInstalled;
    private double meetDriverFee;
    private String currencyISO;
    private Object recipientsFare;
    private boolean sameZone;
    private boolean crossZone;
    private boolean dispatchImmediate;
    private boolean dispatchRideSharing;
    private String createdTime;
    private int updateStatus;
    public DeliveryInfo getDeliveryInfo() { return deliveryInfo; }
    public void setDeliveryInfo(DeliveryInfo deliveryInfo) { this.deliveryInfo = deliveryInfo; }
    public String getVehicleTypeRequest() { return vehicleTypeRequest; }
    public void setVehicleTypeRequest(String vehicleTypeRequest) { this.vehicleTypeRequest = vehicleTypeRequest; }
    public String getVehicleImageRequest() { return vehicleImageRequest; }
    public void setVehicleImageRequest(String vehicleImageRequest) { this.vehicleImageRequest = vehicleImageRequest; }
    public String getFleetId() { return fleetId; }
    public void setFleetId(String fleetId) { this.fleetId = fleetId; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public String getPickUpTime() { return pickUpTime; }
    public void setPickUpTime(String pickUpTime) { this.pickUpTime = pickUpTime; }
    public String getPromoCustomerType() { return promoCustomerType; }
    public void setPromoCustomerType(String promoCustomerType) { this.promoCustomerType = promoCustomerType; }
    public String getPromo() { return promo; }
    public void setPromo(String promo) { this.promo = promo; }
    public String getPromoValue() { return promoValue; }
    public void setPromoValue(String promoValue) { this.promoValue = promoValue; }
    public PromoInfo getPromoInfo() { return promoInfo; }
    public void setPromoInfo(PromoInfo promoInfo) { this.promoInfo = promoInfo; }
    public int getPaymentType() { return paymentType; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    public String getCreditToken() { return creditToken; }
    public void setCreditToken(String creditToken) { this.creditToken = creditToken; }
    public String getCardMask() { return cardMask; }
    public void setCardMask(String cardMask) { this.cardMask = cardMask; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getBookFrom() { return bookFrom; }
    public void setBookFrom(String bookFrom) { this.bookFrom = bookFrom; }
    public String getJobType() { return jobType; }
    public void setJobType(String jobType) { this.jobType = jobType; }
    public boolean getWalletAppInstalled() { return walletAppInstalled; }
    public void setWalletAppInstalled(boolean walletAppInstalled) { this.walletAppInstalled = walletAppInstalled; }
    public double getMeetDriverFee() { return meetDriverFee; }
    public void setMeetDriverFee(double meetDriverFee) { this.meetDriverFee = meetDriverFee; }
    public String getCurrencyISO() { return currencyISO; }
    public void setCurrencyISO(String currencyISO) { this.currencyISO = currencyISO; }
    public Object getRecipientsFare() { return recipientsFare; }
    public void setRecipientsFare(Object recipientsFare) { this.recipientsFare = recipientsFare; }
    public boolean getSameZone() { return sameZone; }
    public void setSameZone(boolean sameZone) { this.sameZone = sameZone; }
    public boolean getCrossZone() { return crossZone; }
    public void setCrossZone(boolean crossZone) { this.crossZone = crossZone; }
    public boolean getDispatchImmediate() { return dispatchImmediate; }
    public void setDispatchImmediate(boolean dispatchImmediate) { this.dispatchImmediate = dispatchImmediate; }
    public boolean getDispatchRideSharing() { return dispatchRideSharing; }
    public void setDispatchRideSharing(boolean dispatchRideSharing) { this.dispatchRideSharing = dispatchRideSharing; }
    public String getCreatedTime() { return createdTime; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
    public int getUpdateStatus() { return updateStatus; }
    public void setUpdateStatus(int updateStatus) { this.updateStatus = updateStatus; }

    /** Writes a book as the order request sends it: its own fields, nulls left out. */
    public static class Adapter implements com.google.gson.JsonSerializer<Book> {
        @Override
        public com.google.gson.JsonElement serialize(Book src, java.lang.reflect.Type typeOfSrc, com.google.gson.JsonSerializationContext context) {
            return new com.google.gson.Gson().toJsonTree(src);
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The payment method of a request payment type in words (a wallet by its name). */
        public CharSequence getPaymentLabel(android.content.Context context, Integer paymentType, String walletName) {
            if (paymentType == null) return "";
            switch (paymentType) {
                case 1: return context.getString(com.qupworld.coastcab.R.string.payment_cash);
                case 13: case 14: case 20: return walletName != null ? walletName : context.getString(com.qupworld.coastcab.R.string.payment_wallet);
                default: return context.getString(com.qupworld.coastcab.R.string.personal_card);
            }
        }
    }
}
