/*
 * Models one booking as a flat, mutable bean. It holds booking state, trip details, driver and
 * vehicle data, and payment and delivery order fields, all read and written through plain
 * accessors. A few derived readers turn raw codes into screen values: the status into a string
 * resource and a cancel flag, etaTypeRate into a RateType, and the payment type into a label or an
 * icon. Adapter writes a Book with a fresh Gson. The static Companion instances let calls written
 * as Book.Companion or RateType.Companion resolve against these Java types.
 */
package unnamed;

import java.util.List;

/**
 * One booking as the local store keeps it (one JSON row per bookId).
 */
public class Book {
    /**
     * There is only the implicit constructor, so every field starts at null, 0 or false, except
     * flightNumber.
     */
    private String bookId;
    /**
     * Raw status code read by getStatusString and isShowCancel. 7 is STATUS_COMPLETED, and 3 or
     * any unlisted code has no text.
     */
    private int status;
    private boolean cancelled;
    private boolean available;
    private boolean flag;
    private boolean visible;
    private boolean read;
    private int progress;
    private int eta;
    private BookEta bookETA;
    private Place pickup;
    private Place destination;
    private Place geo;
    /**
     * Null until set, like the other lists here, so callers must check before iterating.
     */
    private List<Place> locations;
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

    public Place getPickup() {
        return pickup;
    }

    public void setPickup(Place pickup) {
        this.pickup = pickup;
    }

    public Place getDestination() {
        return destination;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public Place getGeo() {
        return geo;
    }

    public void setGeo(Place geo) {
        this.geo = geo;
    }

    public List<Place> getLocations() {
        return locations;
    }

    public void setLocations(List<Place> locations) {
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

    // The rows the booking screens show (pickup time, fare, payment, driver and vehicle, ...).
    private String fleetId;
    /**
     * Boxed, so an unset tip stays null and is distinct from a tip of 0.
     */
    private Integer tip;
    private List<Place> extraDestinations;
    /**
     * Stored as a raw code and mapped by RateType.fromValue. The default 0, or any code outside 1
     * to 3, reads as REGULAR.
     */
    private int etaTypeRate;
    private BookInstructions instructions;
    /**
     * Boxed like tip, as is luggageNumber below: null means not given, not zero.
     */
    private Integer paxNumber;
    private Integer luggageNumber;
    private PromoInfo promoInfo;
    private String vehicleTypeRequest;
    /**
     * Boxed code read by paymentLabel and paymentIcon, which both treat null as cash.
     * getPaymentLabel instead returns an empty label for null.
     */
    private Integer paymentType;
    private String walletName;
    private String cardMask;
    private String iconUrl;
    private String cardType;
    private String pickUpTime;
    private List<AddService> bookAddServices;
    private String currencyISO;
    private int type;
    /**
     * The only field with a non-null default. Because Adapter leaves out only nulls, a booking
     * built here always writes flightNumber, as an empty string when unset.
     */
    private String flightNumber = "";
    private double meetDriverFee;
    private String iata;
    private int travelerType;
    private boolean superHelper;
    private String bookFrom;
    private boolean dispatch3rd;
    private boolean rideSharing;
    private boolean intercity;
    private String driverAvatar;
    private String vehicleAvatar;
    private String caseNumber;
    private String vehicleModeAndMake;
    private String plateNumber;
    private String vhcColor;
    private String driverEvpNumber;
    private String driverEvpExpiryDate;
    private Rating rating;
    private IntercityInfo intercityInfo;
    private String vhcPhone;
    private String voipAccount;
    private String companyName;
    private String driverFirstName;
    private String driverLastName;
    private String driverUserId;
    /**
     * Boxed, so null is a third value besides true and false. getLiked can return null, and
     * unboxing it to boolean would throw.
     */
    private Boolean liked;
    private String driverPhone;
    private String vhcId;
    private int updateStatus;
    /**
     * Has a getter only, and nothing here assigns it. It reads null unless it is filled by
     * reflection, as Gson's field binding does.
     */
    private Boolean stoppedDispatch;
    /**
     * Like timeout and chauffeur below, it has a getter only and defaults to false unless filled
     * by reflection.
     */
    private boolean marketplace;
    private boolean timeout;
    private boolean chauffeur;

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public List<Place> getExtraDestinations() {
        return extraDestinations;
    }

    public void setExtraDestinations(List<Place> extraDestinations) {
        this.extraDestinations = extraDestinations;
    }

    public int getEtaTypeRate() {
        return etaTypeRate;
    }

    public void setEtaTypeRate(int etaTypeRate) {
        this.etaTypeRate = etaTypeRate;
    }

    public BookInstructions getInstructions() {
        return instructions;
    }

    public void setInstructions(BookInstructions instructions) {
        this.instructions = instructions;
    }

    public Integer getPaxNumber() {
        return paxNumber;
    }

    public void setPaxNumber(Integer paxNumber) {
        this.paxNumber = paxNumber;
    }

    public Integer getLuggageNumber() {
        return luggageNumber;
    }

    public void setLuggageNumber(Integer luggageNumber) {
        this.luggageNumber = luggageNumber;
    }

    public PromoInfo getPromoInfo() {
        return promoInfo;
    }

    public void setPromoInfo(PromoInfo promoInfo) {
        this.promoInfo = promoInfo;
    }

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public List<AddService> getBookAddServices() {
        return bookAddServices;
    }

    public void setBookAddServices(List<AddService> bookAddServices) {
        this.bookAddServices = bookAddServices;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public String getIata() {
        return iata;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public int getTravelerType() {
        return travelerType;
    }

    public void setTravelerType(int travelerType) {
        this.travelerType = travelerType;
    }

    public boolean getSuperHelper() {
        return superHelper;
    }

    public void setSuperHelper(boolean superHelper) {
        this.superHelper = superHelper;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public boolean getDispatch3rd() {
        return dispatch3rd;
    }

    public void setDispatch3rd(boolean dispatch3rd) {
        this.dispatch3rd = dispatch3rd;
    }

    public boolean getRideSharing() {
        return rideSharing;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public boolean isIntercity() {
        return intercity;
    }

    public void setIntercity(boolean intercity) {
        this.intercity = intercity;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getVehicleModeAndMake() {
        return vehicleModeAndMake;
    }

    public void setVehicleModeAndMake(String vehicleModeAndMake) {
        this.vehicleModeAndMake = vehicleModeAndMake;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getVhcColor() {
        return vhcColor;
    }

    public void setVhcColor(String vhcColor) {
        this.vhcColor = vhcColor;
    }

    public String getDriverEvpNumber() {
        return driverEvpNumber;
    }

    public void setDriverEvpNumber(String driverEvpNumber) {
        this.driverEvpNumber = driverEvpNumber;
    }

    public String getDriverEvpExpiryDate() {
        return driverEvpExpiryDate;
    }

    public void setDriverEvpExpiryDate(String driverEvpExpiryDate) {
        this.driverEvpExpiryDate = driverEvpExpiryDate;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public Boolean getStoppedDispatch() {
        return stoppedDispatch;
    }

    public boolean getMarketplace() {
        return marketplace;
    }

    public boolean getTimeout() {
        return timeout;
    }

    public boolean isChauffeur() {
        return chauffeur;
    }

    // A delivery order: its stops, vehicle, session, promo and payment as createOrder sends them.
    private DeliveryInfo deliveryInfo;
    private String vehicleImageRequest;
    private String sessionKey;
    private String promoCustomerType;
    private String promo;
    private String promoValue;
    private String creditToken;
    private String jobType;
    private boolean walletAppInstalled;
    /**
     * Typed as Object, so it holds any value that was set. When Adapter writes it, Gson serializes
     * it by its runtime type.
     */
    private Object recipientsFare;
    private boolean sameZone;
    private boolean crossZone;
    private boolean dispatchImmediate;
    private boolean dispatchRideSharing;
    /**
     * Kept as text, like completedTime; nothing here parses it.
     */
    private String createdTime;
    // A finished booking: when it ended and the membership points it earned.
    private String completedTime;
    /**
     * Getter only, defaulting to 0, like completedTime, which defaults to null.
     */
    private int pointsEarned;
    public String getCompletedTime() { return completedTime; }
    public int getPointsEarned() { return pointsEarned; }
    public DeliveryInfo getDeliveryInfo() { return deliveryInfo; }
    public void setDeliveryInfo(DeliveryInfo deliveryInfo) { this.deliveryInfo = deliveryInfo; }
    public String getVehicleImageRequest() { return vehicleImageRequest; }
    public void setVehicleImageRequest(String vehicleImageRequest) { this.vehicleImageRequest = vehicleImageRequest; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public String getPromoCustomerType() { return promoCustomerType; }
    public void setPromoCustomerType(String promoCustomerType) { this.promoCustomerType = promoCustomerType; }
    public String getPromo() { return promo; }
    public void setPromo(String promo) { this.promo = promo; }
    public String getPromoValue() { return promoValue; }
    public void setPromoValue(String promoValue) { this.promoValue = promoValue; }
    public String getCreditToken() { return creditToken; }
    public void setCreditToken(String creditToken) { this.creditToken = creditToken; }
    public String getJobType() { return jobType; }
    public void setJobType(String jobType) { this.jobType = jobType; }
    public boolean getWalletAppInstalled() { return walletAppInstalled; }
    public void setWalletAppInstalled(boolean walletAppInstalled) { this.walletAppInstalled = walletAppInstalled; }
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

    /** Writes a book as the order request sends it: its own fields, nulls left out. */
    public static class Adapter implements com.google.gson.JsonSerializer<Book> {
        @Override
        public com.google.gson.JsonElement serialize(Book src, java.lang.reflect.Type typeOfSrc, com.google.gson.JsonSerializationContext context) {
            // Uses a fresh Gson rather than context.serialize(src). Where this adapter is
            // registered for Book, that call would come back into this method and recurse without
            // end. Default Gson omits null fields and reads every instance field by reflection.
            return new com.google.gson.Gson().toJsonTree(src);
        }
    }

    /** The driver's first name, or the full name when there is a last name too. */
    public String getDriverFirstOrFullName() {
        // Null names count as empty. For example, "Ann" with no last name gives "Ann", no first
        // name with "Lee" gives "Lee", "Ann" with "Lee" gives "Ann Lee", and both missing give "".
        if (driverLastName == null || driverLastName.isEmpty()) {
            return driverFirstName == null ? "" : driverFirstName;
        }
        return (driverFirstName == null ? "" : driverFirstName + " ") + driverLastName;
    }

    /** Cancel is offered in every status but 2 (the rider is picked up) and 7 (finished). */
    public boolean isShowCancel() {
        // Status 3, any unlisted code and cancelled bookings all return true, since the cancelled
        // flag is not read here.
        return status != 2 && status != STATUS_COMPLETED;
    }

    /** The status of a finished trip. */
    public static final int STATUS_COMPLETED = 7;

    /** The text of this booking's status (0 for a status with none). */
    public int getStatusString() {
        // Status 3, and any code outside 0 to 7, falls to the default. 0 is not a valid resource
        // ID, so callers must test for it before passing the result to getString.
        switch (status) {
            case 0: return com.qupworld.coastcab.R.string.status_pending;
            case 1: return com.qupworld.coastcab.R.string.status_confirm;
            case 2: return com.qupworld.coastcab.R.string.status_pickup;
            case 4: return com.qupworld.coastcab.R.string.status_order_accepted;
            case 5: return com.qupworld.coastcab.R.string.status_confirm_reservation;
            case 6: return com.qupworld.coastcab.R.string.status_arrived_waiting;
            case STATUS_COMPLETED: return com.qupworld.coastcab.R.string.status_completed;
            default: return 0;
        }
    }

    /** The driver's rating: the sum of stars given over times rated. */
    public static class Rating {
        /**
         * Holds the two counts only, set once in the constructor with no setters. Any average is
         * left to the caller, which must handle a times of 0.
         */
        private int stars;
        private int times;

        public Rating(int stars, int times) {
            this.stars = stars;
            this.times = times;
        }

        public int getStars() {
            return stars;
        }

        public int getTimes() {
            return times;
        }
    }

    /** Which way the trip goes (the option screens' trip type). */
    public enum Direction {
        /**
         * No numeric codes are attached, so any use of ordinals depends on this declaration order.
         */
        ONE_WAY, ROUND_TRIP, HOURLY, FROM_AIRPORT, TO_AIRPORT
    }

    /** How the fare is rated: etaTypeRate values 1, 2, 3; any other is REGULAR. */
    public enum RateType {
        REGULAR, FLAT_RATE, HOURLY, ROUND_TRIP;

        /**
         * A static instance, so a call written as RateType.Companion.fromValue(...) compiles
         * against this Java enum.
         */
        public static final Companion Companion = new Companion();

        public static final class Companion {
            public RateType fromValue(int value) {
                // Resolves to the enum's static fromValue, not to this method, so there is no
                // recursion.
                return RateType.fromValue(value);
            }
        }

        public static RateType fromValue(int value) {
            // For example, 2 gives HOURLY, while 0 and 4 both give REGULAR.
            switch (value) {
                case 1: return FLAT_RATE;
                case 2: return HOURLY;
                case 3: return ROUND_TRIP;
                default: return REGULAR;
            }
        }
    }

    /**
     * A static instance, so calls written as Book.Companion.getPaymentText(...) and similar
     * resolve here.
     */
    public static final Companion Companion = new Companion();


    /** Payment types: 1 cash, 2 and 3 card, 13, 14 and 20 wallet. */
    public static final class Companion {
        /**
         * getPaymentText, getPaymentName and getPaymentMethodName are the same call under three
         * names, all forwarding to paymentLabel.
         */
        public CharSequence getPaymentText(android.content.Context context, Integer paymentType, String walletName, String cardMask) {
            return paymentLabel(context, paymentType, walletName, cardMask);
        }

        public CharSequence getPaymentName(android.content.Context context, Integer paymentType, String walletName, String cardMask) {
            return paymentLabel(context, paymentType, walletName, cardMask);
        }

        public CharSequence getPaymentMethodName(android.content.Context context, Integer paymentType, String walletName, String cardMask) {
            return paymentLabel(context, paymentType, walletName, cardMask);
        }

        /**
         * Forwards unchanged to paymentIcon.
         */
        public int getPaymentIcon(Integer paymentType, boolean customizeWallet, String cardType) {
            return paymentIcon(paymentType, customizeWallet, cardType);
        }

        /** The payment method of a request payment type in words (a wallet by its name). */
        public CharSequence getPaymentLabel(android.content.Context context, Integer paymentType, String walletName) {
            // Differs from paymentLabel in three ways. Null gives an empty label. Every code that
            // is neither cash nor wallet, card codes included, gives the generic personal card
            // text without a mask. An empty but non-null wallet name is returned as it is.
            if (paymentType == null) return "";
            switch (paymentType) {
                case PaymentPresenter.CASH: return context.getString(com.qupworld.coastcab.R.string.payment_cash);
                case PaymentPresenter.WALLET: case 14: case 20: return walletName != null ? walletName : context.getString(com.qupworld.coastcab.R.string.payment_wallet);
                default: return context.getString(com.qupworld.coastcab.R.string.personal_card);
            }
        }
    }

    public static CharSequence paymentLabel(android.content.Context context, Integer paymentType, String walletName, String cardMask) {
        // Null is read as cash before the switch. For example, code 3 with mask 1234 gives the
        // card text formatted with 1234. Code 14 with an empty name gives the default wallet text.
        // An unlisted code such as 99 gives cash.
        int type = paymentType == null ? PaymentPresenter.CASH : paymentType;
        switch (type) {
            case PaymentPresenter.CARD:
            case 3:
                // A null mask is passed as an empty string, so the formatted text never shows the
                // word null.
                return context.getString(com.qupworld.coastcab.R.string.payment_card, cardMask == null ? "" : cardMask);
            case PaymentPresenter.WALLET: case 14: case 20:
                return walletName != null && !walletName.isEmpty() ? walletName : context.getString(com.qupworld.coastcab.R.string.payment_wallet);
            default:
                return context.getString(com.qupworld.coastcab.R.string.payment_cash);
        }
    }

    public static int paymentIcon(Integer paymentType, boolean customizeWallet, String cardType) {
        // Null is read as cash. Card codes give the card icon. Wallet codes give the card icon
        // when customizeWallet is true and the wallet icon otherwise. Every other code gets the
        // cash icon.
        int type = paymentType == null ? PaymentPresenter.CASH : paymentType;
        if (type == PaymentPresenter.CARD || type == 3) {
            return com.qupworld.coastcab.R.drawable.ic_payment_card;
        }
        if (type == PaymentPresenter.WALLET || type == 14 || type == 20) {
            return customizeWallet ? com.qupworld.coastcab.R.drawable.ic_payment_card : com.qupworld.coastcab.R.drawable.ic_payment_wallet;
        }
        return com.qupworld.coastcab.R.drawable.ic_payment_cash;
    }


    public IntercityInfo getIntercityInfo() { return intercityInfo; }
    public void setIntercityInfo(IntercityInfo intercityInfo) { this.intercityInfo = intercityInfo; }
    public String getVhcPhone() { return vhcPhone; }
    public String getVoipAccount() { return voipAccount; }
}
