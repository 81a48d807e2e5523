/*
 * Holds fleet configuration as plain fields with getters and setters, with one small nested class
 * per settings area. Each section is either a settings object or null. Several nested classes have
 * no members, so their getters only tell whether the section is present. Lists and maps are
 * returned as the held objects, so a caller's change shows in this instance. Prices by currency go
 * through MeetDriverInfo, which answers 0 for a currency it lacks.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Fleet configuration: the keys copied from the user profile and the per-area settings read by PaymentDao.
 */
public class ConfigModels {
    /**
     * Every field starts null; nothing here fills in a default, so any getter may return null.
     */
    private List<String> googleKeys;
    /**
     * Values are typed as Object, so readers must cast each entry.
     */
    private Map<String, Object> paxReferral;
    /**
     * Text keyed by string; getTranslation hands the map back as it is.
     */
    private Map<String, String> translation;
    private Fare fare;
    private Payment payment;
    private Price price;
    private Vehicle vehicle;
    private Pricing pricing;
    private Tip tip;
    private Address address;
    private Booking booking;
    private BookingSetting bookingSetting;
    private Setting setting;
    private Option option;
    private Type type;
    private Location location;
    private MapSetting mapSetting;
    private Wallet wallet;
    /**
     * services and paymentMethods are lists and bookFares is a map keyed by string; any of them
     * may be null.
     */
    private List<Service> services;
    private Map<String, BookFare> bookFares;
    private RideSession rideSession;
    private List<PaymentMethod> paymentMethods;

    public List<String> getGoogleKeys() {
        return googleKeys;
    }

    public void setGoogleKeys(List<String> googleKeys) {
        this.googleKeys = googleKeys;
    }

    public Map<String, Object> getPaxReferral() {
        return paxReferral;
    }

    public void setPaxReferral(Map<String, Object> paxReferral) {
        this.paxReferral = paxReferral;
    }

    public Map<String, String> getTranslation() {
        return translation;
    }

    public void setTranslation(Map<String, String> translation) {
        this.translation = translation;
    }

    public Fare getFare() {
        return fare;
    }

    public void setFare(Fare fare) {
        this.fare = fare;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public BookingSetting getBookingSetting() {
        return bookingSetting;
    }

    public void setBookingSetting(BookingSetting bookingSetting) {
        this.bookingSetting = bookingSetting;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public MapSetting getMapSetting() {
        return mapSetting;
    }

    public void setMapSetting(MapSetting mapSetting) {
        this.mapSetting = mapSetting;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public Map<String, BookFare> getBookFares() {
        return bookFares;
    }

    public void setBookFares(Map<String, BookFare> bookFares) {
        this.bookFares = bookFares;
    }

    public RideSession getRideSession() {
        return rideSession;
    }

    public void setRideSession(RideSession rideSession) {
        this.rideSession = rideSession;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * Fare has getters only, so its two values are read through this class but never changed by
     * it.
     */
    public static class Fare {
        /** The passengers' quest page, and whether passengers see it. */
        private String urlOfPax;
        private boolean availableOnPax;

        public String getUrlOfPax() {
            return urlOfPax;
        }

        public boolean getAvailableOnPax() {
            return availableOnPax;
        }
    }

    /** The fleet's payment settings: payments in the app, and the payment provider's publishable keys (KeyInfo's two). */
    public static class Payment {
        /** The fleet takes payments in the app (a booking's method can be changed). */
        public boolean active;
        /**
         * Two publishable keys, read through getPublicKey and getPublicKeyQUp; either can be null.
         */
        private String publicKey;
        private String publicKeyQUp;

        public String getPublicKey() { return publicKey; }
        public String getPublicKeyQUp() { return publicKeyQUp; }
    }

    /**
     * Price and the other empty classes below have no members, so their getters only tell a
     * present section from null.
     */
    public static class Price {
    }

    public static class Vehicle {
    }

    public static class Pricing {
    }

    public static class Tip {
    }

    public static class Address {
    }

    public static class Booking {
        // What a rider may do with a booking after it is made (booking screens).
        public boolean tipActive;
        public boolean trackLink;
        public boolean showCompany;
        /**
         * callDriverVoip and callDriverMobile are separate switches, and both may be on.
         */
        public boolean callDriverVoip;
        /**
         * This flag starts true, unlike every other flag here, which starts false.
         */
        public boolean callDriverMobile = true;
        public boolean customizeWallet;
        public boolean corporatePromo;
        public boolean twentyFourHours;
        /**
         * A plain int, so it is 0 when not set.
         */
        public int shortAddressLength;
        /**
         * serviceCode and paymentCc are strings and stay null when unset.
         */
        public String serviceCode;
        public String paymentCc;
        // The fleet's airport and hourly settings (trip options).
        public boolean active;
        /**
         * This is null when the section is absent, so check getFromAirport before reading
         * meetDriver.
         */
        public AirportLeg fromAirport;
        public ToAirportLeg toAirportNew;
        public Hourly hourly;

        /**
         * Only the airport and hourly fields have getters; the other flags are read as public
         * fields.
         */
        public boolean isActive() { return active; }
        public AirportLeg getFromAirport() { return fromAirport; }
        public ToAirportLeg getToAirportNew() { return toAirportNew; }
        public Hourly getHourly() { return hourly; }
    }

    public static class Hourly {
        /**
         * A single switch, read either as the public field or through isActive.
         */
        public boolean active;

        public boolean isActive() { return active; }
    }

    /** Trips from the airport: whether the flight is asked and the meet-driver prices. */
    public static class AirportLeg {
        public boolean flightInfo;
        /**
         * This may be null; getMeetDriver returns it without a check.
         */
        public MeetDriverInfo meetDriver;

        public boolean getFlightInfo() { return flightInfo; }
        public MeetDriverInfo getMeetDriver() { return meetDriver; }
    }

    /**
     * Unlike AirportLeg, this has no meet-driver prices, only the flight switch.
     */
    public static class ToAirportLeg {
        public boolean flightInfo;

        public boolean getFlightInfo() { return flightInfo; }
    }

    /** Curb-side and meet-and-greet prices by currency ISO code (0 where the currency has none). */
    public static class MeetDriverInfo {
        /**
         * active is independent of the maps, so prices can be held while it is false.
         */
        public boolean active;
        /**
         * Both maps start empty rather than null, so lookups through the getters work on a new
         * instance.
         */
        public java.util.Map<String, Double> onCurb = new java.util.HashMap<>();
        public java.util.Map<String, Double> meetDrv = new java.util.HashMap<>();

        public boolean isActive() { return active; }
        /**
         * A missing currency unboxes to 0 instead of throwing. With onCurb holding only USD 10.0,
         * getOnCurb("USD") is 10.0 and getOnCurb("EUR") is 0.0.
         */
        public double getOnCurb(String currency) { Double v = onCurb.get(currency); return v == null ? 0 : v; }
        public double getMeetDrv(String currency) { Double v = meetDrv.get(currency); return v == null ? 0 : v; }
    }

    public static class BookingSetting {
    }

    public static class Setting {
    }

    public static class Option {
    }

    public static class Type {
    }

    public static class Location {
    }

    public static class MapSetting {
    }

    /**
     * Wallet mixes a private flag that has accessors with a public flag that has none.
     */
    public static class Wallet {
        /** The fleet shows its own wallet (name and icon) instead of the plain one. */
        private boolean customizeWallet;
        /** The fleet has a wallet: it is a payment method and can be topped up. */
        public boolean active;

        /**
         * customizeWallet has a getter and a setter; active is read and written as a public field.
         */
        public boolean getCustomizeWallet() { return customizeWallet; }
        public void setCustomizeWallet(boolean customizeWallet) { this.customizeWallet = customizeWallet; }
    }

    public static class Service {
    }

    public static class BookFare {
    }

    public static class RideSession {
    }

    // Parts AppRepository reads (kept with the fleet info).
    private FleetConfig fleetConfig;
    /**
     * Read through getQuests, not getQuestsConfig.
     */
    private QuestsConfig quests;
    private RouteConfig routeConfig;

    /**
     * These three can only be read from outside: they have getters but no setters.
     */
    public FleetConfig getFleetConfig() { return fleetConfig; }
    public QuestsConfig getQuests() { return quests; }
    public RouteConfig getRouteConfig() { return routeConfig; }

    /** The fleet's passenger options the account tab follows. */
    public static class FleetConfig {
        private boolean sosEnabled;
        private boolean callCenterEnabled;
        private boolean voipEnabled;
        private String sipCountryCode;
        private boolean pricingEnabled;

        /** Emergency contacts (SOS) are offered. */
        public boolean isSosEnabled() { return sosEnabled; }
        /** The call centre can be called by phone. */
        public boolean isCallCenterEnabled() { return callCenterEnabled; }
        /** The call centre can be called in the app (VoIP). */
        public boolean isVoipEnabled() { return voipEnabled; }
        /**
         * Returned as stored, or null when absent.
         */
        public String getSipCountryCode() { return sipCountryCode; }
        /** Fares are shown: bookings, payment and inbox are in the menu. */
        public boolean isPricingEnabled() { return pricingEnabled; }
    }

    public static class QuestsConfig {
    }

    public static class RouteConfig {
    }

    /** The payment methods the fleet offers for a ride. */
    public static class PaymentMethods {
        /**
         * final fixes which list is held, but it is the caller's own list, not a copy, so changes
         * to it show through getMethods.
         */
        private final java.util.List<PaymentMethod> methods;

        /**
         * Wraps the given list as it is; null is accepted and is what getMethods then returns.
         */
        public PaymentMethods(java.util.List<PaymentMethod> methods) {
            this.methods = methods;
        }

        public java.util.List<PaymentMethod> getMethods() {
            return methods;
        }
    }

    /** The tip presets of the fleet: one value per currency. */
    public static class RideCompanion {
        /**
         * Stored and returned as the same ArrayList; setValues replaces it without copying.
         */
        private java.util.ArrayList<TipOption> values;

        /**
         * This may be null until setValues runs.
         */
        public java.util.ArrayList<TipOption> getValues() { return values; }
        public void setValues(java.util.ArrayList<TipOption> values) { this.values = values; }
    }
}
