/*
 * Models the signed-in passenger as the one object the server sends and the local store keeps.
 * Nested types hold the profile, the corporate link, the membership, the referral and linked
 * social accounts. The name and e-mail accessors reach through profile and return null while there
 * is none; setEmail creates a profile first. The sign-in fields (fleet, provider, social id,
 * device, phone) feed getUserLogin, and the static buildParams overloads build first-time login
 * bodies. All of these start from base and turn any JSONException into an IllegalStateException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in passenger as the server sends it and the local store keeps it (one JSON row).
 */
public class User {
    /**
     * The server's id for the user; getUserLogin sends it as userId.
     */
    private String userId;
    private Profile profile;
    private ConfigModels fleetInfo;
    private List<String> googleKeys;
    private Map<String, Object> paxReferral;
    private Map<String, String> translation;
    /** Where the chat's messages are translated; null or empty: no translation. */
    private String translationURL;
    private ReferralDetails referralInfo;
    private Place homeAddressModel;
    private List<Place> frequentAddress;
    /**
     * Inside this class, Trip means the nested User.Trip, which hides the package's Trip, and
     * UserInfoDao hands this list out as User.Trip.
     */
    private ArrayList<Trip> frequentTrips;
    private List<FrequentAddress> favoriteRoutes;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The rider's first name (from the profile). */
    public String getFirstName() {
        return profile == null ? null : profile.getFirstName();
    }

    /** The e-mail is the profile's (a profile is made when there is none). */
    public String getEmail() {
        return profile == null ? null : profile.getEmail();
    }

    public void setEmail(String email) {
        // Creates an empty profile so the e-mail has somewhere to go; the profile's other fields
        // stay null or false.
        if (profile == null) profile = new Profile();
        profile.setEmail(email);
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ConfigModels getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(ConfigModels fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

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

    public String getTranslationURL() {
        return translationURL;
    }

    public void setTranslationURL(String translationURL) {
        this.translationURL = translationURL;
    }

    public ReferralDetails getReferralInfo() {
        return referralInfo;
    }

    public void setReferralInfo(ReferralDetails referralInfo) {
        this.referralInfo = referralInfo;
    }

    public Place getHomeAddressModel() {
        return homeAddressModel;
    }

    public void setHomeAddressModel(Place homeAddressModel) {
        this.homeAddressModel = homeAddressModel;
    }

    public List<Place> getFrequentAddress() {
        return frequentAddress;
    }

    public void setFrequentAddress(List<Place> frequentAddress) {
        this.frequentAddress = frequentAddress;
    }

    public ArrayList<Trip> getFrequentTrips() {
        return frequentTrips;
    }

    public void setFrequentTrips(ArrayList<Trip> frequentTrips) {
        this.frequentTrips = frequentTrips;
    }

    public List<FrequentAddress> getFavoriteRoutes() {
        return favoriteRoutes;
    }

    public void setFavoriteRoutes(List<FrequentAddress> favoriteRoutes) {
        this.favoriteRoutes = favoriteRoutes;
    }

    // The account tab's header: the name, the support id, the avatar and the rank (1: VIP).
    private String supportId;
    private String avatar;
    /**
     * An int, so a rank the server leaves out reads as 0, not 1.
     */
    private int rank;

    /**
     * Reads the field directly, which is allowed because Profile is nested in User; returns null
     * while there is no profile.
     */
    public String getLastName() { return profile == null ? null : profile.lastName; }
    public String getSupportId() { return supportId; }
    public String getAvatar() { return avatar; }
    public int getRank() { return rank; }

    public static class Profile {
        private String firstName;
        private String lastName;
        private String email;
        /**
         * False until it is set; UserInfoDao.isPhoneVerified also reads false when there is no
         * profile.
         */
        private boolean phoneVerified;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public boolean isPhoneVerified() {
            return phoneVerified;
        }

        public void setPhoneVerified(boolean phoneVerified) {
            this.phoneVerified = phoneVerified;
        }
    }

    public static class Trip {
    }

    public static class Preferences {
    }

    public static class Corporate {
        private String corporateId;
        /**
         * Kept exactly as the caller passes it to UserInfoDao.setCorporateId.
         */
        private int corporateBookingEnabled;

        public String getCorporateId() {
            return corporateId;
        }

        public void setCorporateId(String corporateId) {
            this.corporateId = corporateId;
        }

        public int getCorporateBookingEnabled() {
            return corporateBookingEnabled;
        }

        public void setCorporateBookingEnabled(int corporateBookingEnabled) {
            this.corporateBookingEnabled = corporateBookingEnabled;
        }
    }

    // Sign-in identity: what RemoteDataSource.fetchOAuthToken sends for a token.
    private String fleetId;
    private String provider;
    private String socialUserId;
    /**
     * When this is null, getUserLogin uses the device id from AppUtils.
     */
    private String imei;
    /**
     * Sent as the phone object of a re-login, and only when it is set.
     */
    private PhoneFormat phoneFormat;

    public String getFleetId() { return fleetId; }
    public void setFleetId(String fleetId) { this.fleetId = fleetId; }
    /** Provider.FaceBook.value for a Facebook account; otherwise the phone/device sign-in. */
    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }
    public String getSocialUserId() { return socialUserId; }
    public void setSocialUserId(String socialUserId) { this.socialUserId = socialUserId; }
    /** The device token this phone signed in from. */
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public PhoneFormat getPhoneFormat() { return phoneFormat; }
    public void setPhoneFormat(PhoneFormat phoneFormat) { this.phoneFormat = phoneFormat; }

    public static class PhoneFormat {
        /**
         * Both fields are final, so changing the number takes a new PhoneFormat.
         */
        private final String number;
        private final String country;

        public PhoneFormat(String number, String country) {
            this.number = number;
            this.country = country;
        }

        public String getNumber() { return number; }
        /** The number with its country's calling code, as a stop's phone is shown. */
        public String getFull() { return number; }
        public String getCountry() { return country; }
    }

    public enum Provider {
        FaceBook("facebook");

        /**
         * The string stored as the user's provider; compare it with getProvider().
         */
        public final String value;

        Provider(String value) {
            this.value = value;
        }
    }

    // Kept with the user as the server sends it.
    private Membership membership;
    private RefereeInfo refereeInfo;

    /**
     * Neither of these has a setter here, so their values come from the stored or received JSON.
     */
    public Membership getMembership() { return membership; }
    public RefereeInfo getRefereeInfo() { return refereeInfo; }

    /** The passenger's membership (points programme). */
    public static class Membership {
        /**
         * active and expired are separate flags, and both read false when they are absent.
         */
        private boolean active;
        private String expiryDate;
        private boolean expired;

        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
        public String getExpiryDate() { return expiryDate; }
        public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
        public boolean isExpired() { return expired; }
        public void setExpired(boolean expired) { this.expired = expired; }
    }

    /** The referral this user was invited by: active, and until when. */
    public static class RefereeInfo {
        private RefereeGet refereeGet;
        private String expiryDate;
        /**
         * These are boxed, so they are null when the server leaves them out, and unboxing a null
         * into a boolean throws.
         */
        private Boolean expired;
        private Boolean active;

        public RefereeGet getRefereeGet() { return refereeGet; }
        public void setRefereeGet(RefereeGet refereeGet) { this.refereeGet = refereeGet; }
        public String getExpiryDate() { return expiryDate; }
        public Boolean isExpired() { return expired; }
        public Boolean isActive() { return active; }
    }

    /** What a referee gets: its type ("promo", ...) and whether the driver pays it. */
    public static class RefereeGet {
        private String type;
        /**
         * Boxed as well: null when absent.
         */
        private Boolean paidByDriver;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public Boolean getPaidByDriver() { return paidByDriver; }
        public void setPaidByDriver(Boolean paidByDriver) { this.paidByDriver = paidByDriver; }
    }

    /** A social account (e.g. Facebook) linked to this user. */
    public static class SocialAccount {
        private String userId;
        private String provider;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getProvider() { return provider; }
        public void setProvider(String provider) { this.provider = provider; }

        @Override
        public boolean equals(Object o) {
            // Two accounts are equal when both userId and provider match, with two nulls counting
            // as equal, so a set holds one entry per pair. hashCode uses the same two fields to
            // stay consistent with this.
            return o instanceof SocialAccount && java.util.Objects.equals(userId, ((SocialAccount) o).userId)
                    && java.util.Objects.equals(provider, ((SocialAccount) o).provider);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(userId, provider);
        }
    }

    // Sign-in requests: what the start and the sign-in screen send to log in.

    /** The login of this stored user again: its fleet, phone and device, as a re-login. */
    public org.json.JSONObject getUserLogin(android.content.Context context) {
        // Uses the stored fleetId; if that is null, base falls back to the cached fleet code.
        return getUserLogin(context, fleetId);
    }

    /** The login of this stored user in the fleet given (a switch of provider). */
    public org.json.JSONObject getUserLogin(android.content.Context context, String fleetId) {
        // The device is the stored imei, or this device's id when there is none. The fleet is the
        // one given, or the cached fleet code when it is null.
        org.json.JSONObject json = base(context, fleetId, imei != null ? imei : AppUtils.getDeviceId(context));
        try {
            json.put("userId", userId);
            // Marks the body as a re-login of a known user, which the buildParams bodies are not.
            json.put("reLogin", true);
            if (phoneFormat != null) {
                // Example body: fleetId, imei, platform "android", appName, userId, reLogin true
                // and phone {number, country}.
                json.put("phone", new org.json.JSONObject().put("number", phoneFormat.getNumber()).put("country", phoneFormat.getCountry()));
            }
        } catch (org.json.JSONException e) {
            // With string keys and string, boolean or object values, put is not expected to fail
            // here. The checked exception is rethrown unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** A sign-in by a referral's sign-in token (and car id), from this device. */
    public static org.json.JSONObject buildParams(android.content.Context context, String token, String carId, String pushToken, String language, String deviceId) {
        // No fleet is given, so base uses the cached fleet code, and the device id comes from the
        // caller rather than from imei.
        org.json.JSONObject json = base(context, null, deviceId);
        try {
            // A null carId, pushToken or language leaves that key out, because JSONObject.put with
            // a null value drops the name.
            json.put("token", token).put("carId", carId).put("pushToken", pushToken).put("language", language);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** A sign-in by phone number (digits) and its country, from the device deviceId, with the promo and referral codes given. */
    public static org.json.JSONObject buildParams(android.content.Context context, String number, String countryIso, String pushToken, String language, String deviceId, String promoCode, String referral) {
        org.json.JSONObject json = base(context, null, deviceId);
        try {
            json.put("phone", new org.json.JSONObject().put("number", number).put("country", countryIso));
            // A null promoCode or referral likewise leaves that key out of the body.
            json.put("pushToken", pushToken).put("language", language).put("promoCode", promoCode).put("referralCode", referral);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The fleet (the stored fleet code when none is given), the app and the device of every login. */
    private static org.json.JSONObject base(android.content.Context context, String fleetId, String device) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // When fleetId is null, the fleet comes from the repository's cached fleet code,
            // reached through the app component from context.
            String fleet = fleetId != null ? fleetId
                    : com.ralvalix.pegasus.App.get(context).getComponent().repository().getFleetCodeCache();
            // Every login body carries these four keys, and platform is always "android".
            json.put("fleetId", fleet).put("imei", device).put("platform", "android").put("appName", "coastcab_p");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
