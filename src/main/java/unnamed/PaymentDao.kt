/*
 * Reads and writes the app's configuration in an SQLCipher database through key helpers. Section
 * settings live in one ConfigModels object stored under fleetInfo. Each section getter reads the
 * whole object and returns one part, and each section setter reads it, changes one part and writes
 * it back. Every other value, flag and list is read under its own key, with a default when nothing
 * is stored.
 */
package unnamed

import net.sqlcipher.database.SQLiteDatabase

/**
 * Fleet and payment configuration. The per-area settings are parts of the stored fleet info
 * (saveFleetInfo); the flags and other values each have their own kv key.
 */
object PaymentDao {
    /**
     * The single key under which the whole fleet configuration is stored.
     */
    private const val FLEET_INFO = "fleetInfo"

    /**
     * Null when nothing has been saved yet; every section getter then returns null.
     */
    private fun fleet(db: SQLiteDatabase): ConfigModels? = db.obj(FLEET_INFO)

    private fun editFleet(db: SQLiteDatabase, change: (ConfigModels) -> Unit) {
        // Starts from an empty ConfigModels when none is stored, so a setter that runs before
        // saveFleetInfo saves an object holding only that one section.
        val fleet = fleet(db) ?: ConfigModels()
        change(fleet)
        // Writes the whole object back, so the sections not changed keep their stored values.
        db.putObj(FLEET_INFO, fleet)
    }

    /**
     * Replaces every section at once, including any set earlier through the section setters.
     */
    fun saveFleetInfo(db: SQLiteDatabase, fleetInfo: ConfigModels) = db.putObj(FLEET_INFO, fleetInfo)
    fun getFleetInfo(db: SQLiteDatabase): ConfigModels.Fare? = fleet(db)?.fare
    fun getFareModel(db: SQLiteDatabase): ConfigModels.Fare? = fleet(db)?.fare
    fun getPaymentSettings(db: SQLiteDatabase): ConfigModels.Payment? = fleet(db)?.payment
    fun getPriceSettings(db: SQLiteDatabase): ConfigModels.Price? = fleet(db)?.price
    fun getVehicleType(db: SQLiteDatabase): ConfigModels.Vehicle? = fleet(db)?.vehicle
    fun getPricingInfo(db: SQLiteDatabase): ConfigModels.Pricing? = fleet(db)?.pricing
    fun getTipSetting(db: SQLiteDatabase): ConfigModels.Tip? = fleet(db)?.tip
    fun getAddressSetting(db: SQLiteDatabase): ConfigModels.Address? = fleet(db)?.address
    fun getBookingPolicy(db: SQLiteDatabase): ConfigModels.Booking? = fleet(db)?.booking
    fun getBookingSetting(db: SQLiteDatabase): ConfigModels.BookingSetting? = fleet(db)?.bookingSetting
    fun getPaymentSetting(db: SQLiteDatabase): ConfigModels.Setting? = fleet(db)?.setting
    fun getPaymentOption(db: SQLiteDatabase): ConfigModels.Option? = fleet(db)?.option
    fun getPaymentType(db: SQLiteDatabase): ConfigModels.Type? = fleet(db)?.type
    fun getLocation(db: SQLiteDatabase): ConfigModels.Location? = fleet(db)?.location
    fun getMapSetting(db: SQLiteDatabase): ConfigModels.MapSetting? = fleet(db)?.mapSetting
    fun getWalletSetting(db: SQLiteDatabase): ConfigModels.Wallet? = fleet(db)?.wallet
    fun getRideSession(db: SQLiteDatabase): ConfigModels.RideSession? = fleet(db)?.rideSession
    /**
     * Gives an empty list, not null, when no fleet info or no services are stored.
     */
    fun getServices(db: SQLiteDatabase): List<ConfigModels.Service> = fleet(db)?.services ?: emptyList()
    /**
     * Looks up a booking's fare by id in the stored map; an id not in the map gives null.
     */
    fun getBookFare(db: SQLiteDatabase, bookId: String?): ConfigModels.BookFare? = fleet(db)?.bookFares?.get(bookId)

    /**
     * Writes the booking section, the one getBookingPolicy reads, not the bookingSetting section
     * that getBookingSetting reads.
     */
    fun setBookingSetting(db: SQLiteDatabase, setting: ConfigModels.Booking?) = editFleet(db) { it.booking = setting }
    fun setPaymentSetting(db: SQLiteDatabase, setting: ConfigModels.Setting) = editFleet(db) { it.setting = setting }
    /**
     * Sets the methods to null, after which getTripOptions returns an empty list.
     */
    fun clearPaymentMethods(db: SQLiteDatabase) = editFleet(db) { it.paymentMethods = null }
    fun setAddressSetting(db: SQLiteDatabase, setting: ConfigModels.Address?) = editFleet(db) { it.address = setting }

    /**
     * Uses FleetDao's key, so both read the same entry.
     */
    fun getServerUrl(db: SQLiteDatabase): String? = db.str(FleetDao.SERVER_URL)
    /**
     * Plain string keys; a key never written reads as null.
     */
    fun getLanguageCode(db: SQLiteDatabase): String? = db.str("language")
    fun getCountryCode(db: SQLiteDatabase): String? = db.str("countryCode")
    fun getCountryCodeValue(db: SQLiteDatabase): String? = db.str("phoneCountry")
    fun getCountryName(db: SQLiteDatabase): String? = db.str("country")
    fun getPhoneNumber(db: SQLiteDatabase): String? = db.str("phoneNumber")
    fun getAuthToken(db: SQLiteDatabase): String? = db.str("authToken")
    fun getAuthCode(db: SQLiteDatabase): String? = db.str("authCode")
    fun getSupportPhone(db: SQLiteDatabase): String? = db.str("supportPhone")
    fun getNSLocale(db: SQLiteDatabase): String? = db.str("locale")
    /**
     * Missing server lists read as empty arrays.
     */
    fun getFavoriteServers(db: SQLiteDatabase): Array<String> = db.obj("favoriteServers") ?: emptyArray()
    /**
     * Same RECENT_SERVERS key that FleetDao uses.
     */
    fun getRecentServers(db: SQLiteDatabase): Array<String> = db.obj(FleetDao.RECENT_SERVERS) ?: emptyArray()
    /**
     * A stored balance that does not parse as a number reads as null.
     */
    fun getBalance(db: SQLiteDatabase): Double? = db.str("balance")?.toDoubleOrNull()
    fun getLastSync(db: SQLiteDatabase): Int? = db.str("lastSync")?.toIntOrNull()
    /**
     * A missing or unparsable time reads as 0.
     */
    fun getLastUpdateTime(db: SQLiteDatabase): Long = db.str("lastUpdateTime")?.toLongOrNull() ?: 0L
    /**
     * Counts the cards UserInfoDao holds, not a value stored under a key of this class.
     */
    fun getCardCount(db: SQLiteDatabase): Int = UserInfoDao.cards(db).size
    fun getCurrency(db: SQLiteDatabase): CurrencyInfo? = db.obj("currency")
    fun getFleetContact(db: SQLiteDatabase): FleetContact? = db.obj("fleetContact")
    fun getFleetTheme(db: SQLiteDatabase): FleetTheme? = db.obj("fleetTheme")
    /**
     * Missing lists read as empty, not null.
     */
    fun getBookList(db: SQLiteDatabase): List<BookingSummary> = db.obj("bookList") ?: emptyList()
    /**
     * Orders are stored under their own key, apart from the fleet object.
     */
    fun getOrders(db: SQLiteDatabase): List<Order> = db.obj("orders") ?: emptyList()
    fun getPassengerOptions(db: SQLiteDatabase): List<BillingItem> = db.obj("passengerOptions") ?: emptyList()
    /**
     * Payment methods come from the fleet object, so clearPaymentMethods empties this list.
     */
    fun getTripOptions(db: SQLiteDatabase): List<PaymentMethod> = fleet(db)?.paymentMethods ?: emptyList()
    /**
     * Returns the first method whose type equals the given type, or null when none matches.
     */
    fun getFleetByType(db: SQLiteDatabase, type: String): PaymentMethod? = getTripOptions(db).firstOrNull { it.type == type }
    /**
     * Returns an ArrayList, so callers get a list they can change.
     */
    fun getRecentBooks(db: SQLiteDatabase): ArrayList<Trip> = db.obj("recentBooks") ?: ArrayList()
    fun getRecentSearches(db: SQLiteDatabase): ArrayList<String> = db.obj("recentSearches") ?: ArrayList()
    fun getPaymentLanguage(db: SQLiteDatabase): TripDetails.Option? = db.obj("paymentLanguage")
    fun getSettingsCategory(db: SQLiteDatabase): User.Preferences? = db.obj("settingsCategory")
    /**
     * Key shared with UserInfoDao.
     */
    fun getCorporateInfo(db: SQLiteDatabase): User.Corporate? = db.obj(UserInfoDao.CORPORATE)
    /**
     * Both tooltipTitle and tooltipText must be stored; if either is missing, the result is null.
     */
    fun getTooltipMap(db: SQLiteDatabase): Pair<String, String>? =
        db.str("tooltipTitle")?.let { title -> db.str("tooltipText")?.let { Pair(title, it) } }
    /**
     * True when any value is stored under FleetDao's domain config key, whatever its content.
     */
    fun getMapState(db: SQLiteDatabase): Boolean = db.str(FleetDao.DOMAIN_CONFIG) != null

    fun getCoupon(db: SQLiteDatabase): Coupon? = db.obj("coupon")
    fun saveCoupon(db: SQLiteDatabase, coupon: Coupon?) = db.putObj("coupon", coupon)
    /**
     * Writes the same key as saveCoupon, so both replace the one stored coupon.
     */
    fun saveCouponResponse(db: SQLiteDatabase, coupon: Coupon) = db.putObj("coupon", coupon)
    fun saveVoucher(db: SQLiteDatabase, voucher: VoucherInfo?) = db.putObj("voucher", voucher)
    fun getReferralDetails(db: SQLiteDatabase): ReferralDetails? = db.obj("referral")
    fun saveReferral(db: SQLiteDatabase, referral: ReferralDetails) = db.putObj("referral", referral)
    /**
     * saveReferral and saveReferralDetails write the same referral key.
     */
    fun saveReferralDetails(db: SQLiteDatabase, referral: ReferralDetails) = db.putObj("referral", referral)
    fun getReferralInfo(db: SQLiteDatabase): ReferralInfo? = db.obj("referralInfo")
    fun saveReferralOffer(db: SQLiteDatabase, referral: ReferralInfo) = db.putObj("referralInfo", referral)
    /**
     * Same key as saveReferralOffer, but also accepts null.
     */
    fun saveOffer(db: SQLiteDatabase, referral: ReferralInfo?) = db.putObj("referralInfo", referral)

    /**
     * An empty stored id counts as no fleet id.
     */
    fun hasFleetId(db: SQLiteDatabase): Boolean = !db.str(FleetDao.FLEET_ID).isNullOrEmpty()
    /**
     * Passes true as the default, unlike the other flags, which use the helper's own default.
     */
    fun isFirstLaunch(db: SQLiteDatabase): Boolean = db.flag("firstLaunch", true)
    fun isOfflineMode(db: SQLiteDatabase): Boolean = db.flag("offlineMode")
    /**
     * Writes the same offlineMode key that isOfflineMode reads.
     */
    fun setOfflineMode(db: SQLiteDatabase, offline: Boolean) = db.putFlag("offlineMode", offline)
    fun isGpsEnabled(db: SQLiteDatabase): Boolean = db.flag("gpsEnabled")
    fun setGpsEnabled(db: SQLiteDatabase, enabled: Boolean) = db.putFlag("gpsEnabled", enabled)
    fun isPendingSync(db: SQLiteDatabase): Boolean = db.flag("pendingSync")
    fun isTipEnabled(db: SQLiteDatabase): Boolean = db.flag("tipEnabled")
    fun isBookingEnabled(db: SQLiteDatabase): Boolean = db.flag("bookingEnabled")
    /**
     * Read from the fleet object's payment section, not from a flag key; a missing section or a
     * null active gives false.
     */
    fun isPaymentEnabled(db: SQLiteDatabase): Boolean = fleet(db)?.payment?.active == true
    fun isDriverMode(db: SQLiteDatabase): Boolean = db.flag("driverMode")
    fun isCreditEnabled(db: SQLiteDatabase): Boolean = db.flag("creditEnabled")
    fun isFareEstimateEnabled(db: SQLiteDatabase): Boolean = db.flag("fareEstimateEnabled")
    fun isNotificationEnabled(db: SQLiteDatabase): Boolean = db.flag("notificationEnabled")
    /**
     * Writes notificationEnabled, the key isNotificationEnabled reads.
     */
    fun setNotificationsEnabled(db: SQLiteDatabase, enabled: Boolean) = db.putFlag("notificationEnabled", enabled)
    fun isSurveyEnabled(db: SQLiteDatabase): Boolean = db.flag("surveyEnabled")
    fun isTermsAccepted(db: SQLiteDatabase): Boolean = db.flag("termsAccepted")
    fun isAutoPaymentEnabled(db: SQLiteDatabase): Boolean = db.flag("autoPaymentEnabled")
    fun isPromoCodeEnabled(db: SQLiteDatabase): Boolean = db.flag("promoCodeEnabled")
    fun isVoucherEnabled(db: SQLiteDatabase): Boolean = db.flag("voucherEnabled")
    fun isMapEnabled(db: SQLiteDatabase): Boolean = db.flag("mapEnabled")
    fun isRatingEnabled(db: SQLiteDatabase): Boolean = db.flag("ratingEnabled")
    fun isHourlyBookingEnabled(db: SQLiteDatabase): Boolean = db.flag("hourlyBookingEnabled")
    /**
     * True only when paxReferral holds the boolean true under isActive; any other value or a
     * missing map gives false.
     */
    fun isReferralEnabled(db: SQLiteDatabase): Boolean = fleet(db)?.paxReferral?.get("isActive") == true
    fun isChatEnabled(db: SQLiteDatabase): Boolean = db.flag("chatEnabled")
    fun isShuttleEnabled(db: SQLiteDatabase): Boolean = db.flag("shuttleEnabled")
    fun isCashEnabled(db: SQLiteDatabase): Boolean = db.flag("cashEnabled")
    fun isAirportEnabled(db: SQLiteDatabase): Boolean = db.flag("airportEnabled")
    fun isTrackingEnabled(db: SQLiteDatabase): Boolean = db.flag("trackingEnabled")
    fun isScheduleEnabled(db: SQLiteDatabase): Boolean = db.flag("scheduleEnabled")
    fun isDefaultFleet(db: SQLiteDatabase): Boolean = db.flag("defaultFleet")
    fun isBootstrapped(db: SQLiteDatabase): Boolean = db.flag("bootstrapped")
    fun isCorporateEnabled(db: SQLiteDatabase): Boolean = db.flag("corporateEnabled")
    fun isBookingReady(db: SQLiteDatabase): Boolean = db.flag("bookingReady")
    fun isDeliveryEnabled(db: SQLiteDatabase): Boolean = db.flag("deliveryEnabled")
    /**
     * Like isPaymentEnabled, read from the fleet object, here its wallet section.
     */
    fun isWalletEnabled(db: SQLiteDatabase): Boolean = fleet(db)?.wallet?.active == true
    fun isSmsEnabled(db: SQLiteDatabase): Boolean = db.flag("smsEnabled")
    fun isSecure(db: SQLiteDatabase): Boolean = db.flag("secure")
    fun isSyncing(db: SQLiteDatabase): Boolean = db.flag("syncing")
    fun isSupportEnabled(db: SQLiteDatabase): Boolean = db.flag("supportEnabled")
    fun isLocked(db: SQLiteDatabase): Boolean = db.flag("locked")
    fun isCashOnly(db: SQLiteDatabase): Boolean = db.flag("cashOnly")
    fun isPushEnabled(db: SQLiteDatabase): Boolean = db.flag("pushEnabled")
    fun isAutoRenew(db: SQLiteDatabase): Boolean = db.flag("autoRenew")
    fun isActive(db: SQLiteDatabase): Boolean = db.flag("active")
    fun isAnalyticsEnabled(db: SQLiteDatabase): Boolean = db.flag("analyticsEnabled")
    fun isLoyaltyEnabled(db: SQLiteDatabase): Boolean = db.flag("loyaltyEnabled")
    fun isFleetActive(db: SQLiteDatabase): Boolean = db.flag("fleetActive")
    fun isInvoiceEnabled(db: SQLiteDatabase): Boolean = db.flag("invoiceEnabled")
    fun isSubscriptionEnabled(db: SQLiteDatabase): Boolean = db.flag("subscriptionEnabled")
    fun isLocationSynced(db: SQLiteDatabase): Boolean = db.flag("locationSynced")
    fun isTokenValid(db: SQLiteDatabase): Boolean = db.flag("tokenValid")
    fun isLoggedInCached(db: SQLiteDatabase): Boolean = db.flag("loggedInCached")
    fun isLoggedInRemote(db: SQLiteDatabase): Boolean = db.flag("loggedInRemote")
    /**
     * Writes a new payment section holding only active and replaces any stored one;
     * isPaymentEnabled then returns this value.
     */
    fun setPaymentEnabled(db: SQLiteDatabase, enabled: Boolean) = editFleet(db) { it.payment = ConfigModels.Payment().apply { active = enabled } }
    /**
     * Stored as a decimal string, like the other numeric values that are read through str.
     */
    fun setNotificationLevel(db: SQLiteDatabase, level: Int) = db.putStr("notificationLevel", level.toString())
}
