/*
 * Keeps the app's local data in one encrypted SQLCipher database owned by EncryptedDbHelper and in
 * a private SharedPreferences file, and puts the AppDataSource methods in front of both. On
 * construction it copies data out of two older unencrypted database files, when they exist, and
 * then deletes those files. Most methods null-check their object arguments with Kotlin Intrinsics
 * and forward to a DAO reached through INSTANCE, passing the handle from getDatabase(). That
 * handle is requested from the helper on each call, because the only fields are the helper and the
 * preferences handle. A few one-shot flags (tooltip, new-fleet reminder, per-booking face-mask
 * warning) live only in the preferences, and the card and local-token writes give the DAO both
 * stores.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Scoped as a singleton so the injector can share one instance, and with it one database helper
 * and one preferences handle, among its callers.
 */
@Singleton
public final class AppDataStore implements AppDataSource {
    /**
     * Owns the encrypted database: every DAO call gets its handle through getDatabase(), and
     * resetAll calls reset() on it. It is public and final, so callers can reach it directly but
     * cannot replace it.
     */
    public final EncryptedDbHelper dbHelper;
    /**
     * The private preferences file "QUp". Keys written here are remindNewFleet, isShowToolTip,
     * userId and one firstFaceMaskWarning key per booking id, and the same handle is passed into
     * UserInfoDao for card and local-token work.
     */
    public final SharedPreferences prefs;

    /**
     * Order matters here. dbHelper and prefs must be assigned before the migration blocks, because
     * those blocks write through getDatabase(). Moving a migration above either would dereference
     * a null helper. The migration runs on every construction but only does work while an old
     * database file exists.
     */
    @Inject
    public AppDataStore(Context context) {
        // Both checks fail fast on a null context before the helper or the preferences are
        // created; the Guava check throws NullPointerException with the given message.
        Intrinsics.checkNotNullParameter(context, "context");
        Preconditions.checkNotNull(context, "mContext cannot be null", new Object[0]);
        dbHelper = new EncryptedDbHelper(context);
        // MODE_PRIVATE keeps the file readable only by this app, and the same name is opened on
        // each construction, so values survive restarts and new instances.
        prefs = context.getSharedPreferences("QUp", Context.MODE_PRIVATE);
        // Move data out of the old unencrypted databases, then delete them
        if (context.getDatabasePath("QUp.db").exists()) {
            // Opened only to read the one legacy user; a null result skips the save, but the file
            // is still closed and deleted below.
            LegacyQupHelper legacyQupHelper = new LegacyQupHelper(context);
            User user = UserInfoDao.INSTANCE.readLegacyUser(legacyQupHelper.getWritableDatabase());
            if (user != null) {
                UserInfoDao.INSTANCE.saveUserInfo(getDatabase(), user);
            }
            // Closing before deleteDatabase releases the open handle on the file being removed. An
            // exception while reading or saving leaves the block before the delete, so the old
            // file stays and the copy is tried again on the next construction.
            legacyQupHelper.close();
            // Once the file is deleted, getDatabasePath("QUp.db").exists() is false, and that is
            // what keeps later constructions from repeating this copy.
            context.deleteDatabase("QUp.db");
        }
        if (context.getDatabasePath("device.db").exists()) {
            SQLiteOpenHelper mOldDeviceDB = new LegacyDeviceHelper(context);
            // The legacy rows are read into one string and handed to FleetDao.
            String deviceData = LegacyDeviceHelper.Companion.readLegacyDeviceData(mOldDeviceDB.getReadableDatabase());
            // The string is passed as read, with no check here; FleetDao decides what to store
            // from it.
            FleetDao.INSTANCE.migrateDeviceData(getDatabase(), deviceData);
            // Same close-then-delete order as the user migration, so a failure in the read or in
            // migrateDeviceData keeps device.db for a retry on the next construction.
            mOldDeviceDB.close();
            context.deleteDatabase("device.db");
        }
    }

    /**
     * The whole list goes to BookDao in one call; its elements are not null-checked here.
     */
    public void saveBooks(List<Book> books) {
        Intrinsics.checkNotNullParameter(books, "books");
        BookDao.INSTANCE.saveBooks(getDatabase(), books);
    }

    /**
     * Reads through FleetDao.getTokenMapProvider; saveTokenMapProvider writes through the same
     * DAO.
     */
    public String getTokenMapProvider() {
        return FleetDao.INSTANCE.getTokenMapProvider(getDatabase());
    }

    public Coupon getCoupon() {
        return PaymentDao.INSTANCE.getCoupon(getDatabase());
    }

    /**
     * Read-and-clear: a missing key reads as false, and a true value is cleared before it is
     * returned. Example: after setRemindNewFleet(true), two calls return true and then false.
     * apply() updates the in-memory map at once, so the second call sees false even before the
     * disk write finishes.
     */
    public boolean consumeRemindNewFleet() {
        boolean remind = prefs.getBoolean("remindNewFleet", false);
        if (remind) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("remindNewFleet", false);
            editor.apply();
        }
        return remind;
    }

    /**
     * bookingStatus is a raw int passed with no range check here; only BookDao gives the numbers
     * their meaning.
     */
    public void setBookStatus(String bookId, int bookingStatus) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookStatus(getDatabase(), bookId, bookingStatus);
    }

    /**
     * Stores the card response through UserInfoDao without the preferences handle;
     * saveCardResponse is the path that also passes prefs.
     */
    public void savePaymentInfo(CardListResponse model) {
        Intrinsics.checkNotNullParameter(model, "model");
        UserInfoDao.INSTANCE.savePaymentInfo(getDatabase(), model);
    }

    public String getServerUrl() {
        return PaymentDao.INSTANCE.getServerUrl(getDatabase());
    }

    /**
     * Like the other PaymentDao flag getters, this reads the database on each call, so a value
     * written elsewhere shows up on the next read with no refresh step here.
     */
    public boolean isFirstLaunch() {
        return PaymentDao.INSTANCE.isFirstLaunch(getDatabase());
    }

    public boolean isTipEnabled() {
        return PaymentDao.INSTANCE.isTipEnabled(getDatabase());
    }

    /**
     * messagesStatus, like messagesRead in setMessagesRead, is an int passed unchecked to BookDao.
     */
    public void setMessagesStatus(String messagesId, int messagesStatus) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        BookDao.INSTANCE.setMessagesStatus(getDatabase(), messagesId, messagesStatus);
    }

    public void saveTokenMapProvider(String tokenMapProvider) {
        Intrinsics.checkNotNullParameter(tokenMapProvider, "tokenMapProvider");
        FleetDao.INSTANCE.saveTokenMapProvider(getDatabase(), tokenMapProvider);
    }

    public String getLanguageCode() {
        return PaymentDao.INSTANCE.getLanguageCode(getDatabase());
    }

    public boolean isBookingEnabled() {
        return PaymentDao.INSTANCE.isBookingEnabled(getDatabase());
    }

    public boolean isPaymentEnabled() {
        return PaymentDao.INSTANCE.isPaymentEnabled(getDatabase());
    }

    /**
     * Both the id and the translated message must be non-null, and the checks run before the
     * database is touched.
     */
    public void setTranslatedMessage(String messagesId, TranslatedMessage translatedMessage) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        Intrinsics.checkNotNullParameter(translatedMessage, "translatedMessage");
        BookDao.INSTANCE.setTranslatedMessage(getDatabase(), messagesId, translatedMessage);
    }

    public void saveBookMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.saveBookMessage(getDatabase(), model, bookId);
    }

    /**
     * The stored setting is looked up by both fleet code and server, so the same fleet code under
     * another server is a separate lookup.
     */
    public FleetResponse getFleetSetting(String fleetCode, String server) {
        Intrinsics.checkNotNullParameter(fleetCode, "fleetCode");
        Intrinsics.checkNotNullParameter(server, "server");
        return FleetDao.INSTANCE.getFleetSetting(getDatabase(), fleetCode, server);
    }

    /**
     * Returns a boxed Double; unboxing it in calling code throws if PaymentDao returns null.
     */
    public Double getBalance() {
        return PaymentDao.INSTANCE.getBalance(getDatabase());
    }

    public boolean isFleetChanged() {
        return FleetDao.INSTANCE.isFleetChanged(getDatabase());
    }

    public void saveReferral(ReferralDetails referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        PaymentDao.INSTANCE.saveReferral(getDatabase(), referral);
    }

    public void saveMessages(List<Message> messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        BookDao.INSTANCE.saveMessages(getDatabase(), messages);
    }

    public String getCountryCode() {
        return PaymentDao.INSTANCE.getCountryCode(getDatabase());
    }

    public boolean isDriverMode() {
        return PaymentDao.INSTANCE.isDriverMode(getDatabase());
    }

    public boolean isCreditEnabled() {
        return PaymentDao.INSTANCE.isCreditEnabled(getDatabase());
    }

    /**
     * The id is checked non-null; getDeviceId reads back through the same FleetDao.
     */
    public void setDeviceId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        FleetDao.INSTANCE.setDeviceId(getDatabase(), id);
    }

    public String[] getFavoriteServers() {
        return PaymentDao.INSTANCE.getFavoriteServers(getDatabase());
    }

    public boolean isGpsEnabled() {
        return PaymentDao.INSTANCE.isGpsEnabled(getDatabase());
    }

    public boolean isFareEstimateEnabled() {
        return PaymentDao.INSTANCE.isFareEstimateEnabled(getDatabase());
    }

    /**
     * Saves only the user record, while saveUserProfile also writes the fleet info, referral and
     * addresses taken from a User.
     */
    public void saveUserInfo(User userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        UserInfoDao.INSTANCE.saveUserInfo(getDatabase(), userInfo);
    }

    public ConfigModels.Fare getFleetInfo() {
        return PaymentDao.INSTANCE.getFleetInfo(getDatabase());
    }

    public boolean isNotificationEnabled() {
        return PaymentDao.INSTANCE.isNotificationEnabled(getDatabase());
    }

    public boolean isSurveyEnabled() {
        return PaymentDao.INSTANCE.isSurveyEnabled(getDatabase());
    }

    /**
     * Both the number and the country must be non-null, and they are written together in one
     * FleetDao call.
     */
    public void saveLoginPhone(String phoneNumber, String country) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        FleetDao.INSTANCE.saveLoginPhone(getDatabase(), phoneNumber, country);
    }

    public boolean isTermsAccepted() {
        return PaymentDao.INSTANCE.isTermsAccepted(getDatabase());
    }

    public RvsConfig getRvsSetting() {
        return RvsDao.INSTANCE.getRvsSetting(getDatabase());
    }

    public boolean isAutoPaymentEnabled() {
        return PaymentDao.INSTANCE.isAutoPaymentEnabled(getDatabase());
    }

    /**
     * Only the two strings are null-checked; rating and ratingType are ints passed with no range
     * check.
     */
    public void saveRating(int rating, int ratingType, String comment, String ratingID) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(ratingID, "ratingID");
        FleetDao.INSTANCE.saveRating(getDatabase(), rating, ratingType, comment, ratingID);
    }

    public String getUserRole() {
        return UserInfoDao.INSTANCE.getUserRole(getDatabase());
    }

    public String getPhoneNumber() {
        return PaymentDao.INSTANCE.getPhoneNumber(getDatabase());
    }

    public boolean isPromoCodeEnabled() {
        return PaymentDao.INSTANCE.isPromoCodeEnabled(getDatabase());
    }

    /**
     * Goes through AddressDao rather than BookDao, unlike the other book writes here.
     */
    public void saveBookDetails(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        AddressDao.INSTANCE.saveBookDetails(getDatabase(), book);
    }

    public ConfigModels.Payment getPaymentSettings() {
        return PaymentDao.INSTANCE.getPaymentSettings(getDatabase());
    }

    public String getDeviceId() {
        return FleetDao.INSTANCE.getDeviceId(getDatabase());
    }

    // The tooltip is shown again when another user has logged in
    public boolean shouldShowToolTip() {
        // The user id saved by resetToolTip, or null when it has never run or saved none.
        String id = prefs.getString("userId", null);
        // areEqual counts two nulls as equal. With stored "u1" and logged-in "u1" it returns the
        // saved isShowToolTip, which is false after resetToolTip; with logged-in "u2" it returns
        // true; with no stored id and no logged-in user it returns isShowToolTip, which defaults
        // to true.
        return Intrinsics.areEqual(UserInfoDao.INSTANCE.getLoggedInUserId(getDatabase()), id) ? prefs.getBoolean("isShowToolTip", true) : true;
    }

    /**
     * Sets the flag that consumeRemindNewFleet reads and clears; passing false overwrites a
     * pending reminder.
     */
    public void setRemindNewFleet(boolean remindNewFleet) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("remindNewFleet", remindNewFleet);
        editor.apply();
    }

    public String[] getSavedServers() {
        return FleetDao.INSTANCE.getSavedServers(getDatabase());
    }

    public String getCorporateId() {
        return FleetDao.INSTANCE.getCorporateId(getDatabase());
    }

    public boolean isOfflineMode() {
        return PaymentDao.INSTANCE.isOfflineMode(getDatabase());
    }

    public void saveRvsSetting(RvsConfig rvsSetting) {
        Intrinsics.checkNotNullParameter(rvsSetting, "rvsSetting");
        RvsDao.INSTANCE.saveRvsSetting(getDatabase(), rvsSetting);
    }

    public String getAuthToken() {
        return PaymentDao.INSTANCE.getAuthToken(getDatabase());
    }

    public String getRegion() {
        return FleetDao.INSTANCE.getRegion(getDatabase());
    }

    public boolean isVoucherEnabled() {
        return PaymentDao.INSTANCE.isVoucherEnabled(getDatabase());
    }

    public void saveNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        FleetDao.INSTANCE.saveNumber(getDatabase(), number);
    }

    public int getCardCount() {
        return PaymentDao.INSTANCE.getCardCount(getDatabase());
    }

    public String getFleetName() {
        return FleetDao.INSTANCE.getFleetName(getDatabase());
    }

    public boolean isMapEnabled() {
        return PaymentDao.INSTANCE.isMapEnabled(getDatabase());
    }

    public void saveSessionTokens(String key, String defaultValue, String origin, String key2, String key3) {
        FleetDao.INSTANCE.saveSessionTokens(getDatabase(), key, defaultValue, origin, key3);
    }

    public String[] getRecentServers() {
        return PaymentDao.INSTANCE.getRecentServers(getDatabase());
    }

    public String getNickname() {
        return FleetDao.INSTANCE.getNickname(getDatabase());
    }

    public boolean isRatingEnabled() {
        return PaymentDao.INSTANCE.isRatingEnabled(getDatabase());
    }

    /**
     * All eight strings are checked before FleetDao runs, so a single null throws and leaves the
     * stored server config as it was.
     */
    public void saveServerConfig(String newServer, String serverName, String fleetId, String newServerLocation, String clientID,
            String clientSecret, String report, String server_menu) {
        Intrinsics.checkNotNullParameter(newServer, "newServer");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(clientID, "clientID");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        Intrinsics.checkNotNullParameter(report, "report");
        Intrinsics.checkNotNullParameter(server_menu, "server_menu");
        FleetDao.INSTANCE.saveServerConfig(getDatabase(), newServer, serverName, fleetId, newServerLocation, clientID, clientSecret, report, server_menu);
    }

    public boolean hasFleetId() {
        return PaymentDao.INSTANCE.hasFleetId(getDatabase());
    }

    public ArrayList<Trip> getRecentBooks() {
        return PaymentDao.INSTANCE.getRecentBooks(getDatabase());
    }

    public boolean isHourlyBookingEnabled() {
        return PaymentDao.INSTANCE.isHourlyBookingEnabled(getDatabase());
    }

    public void saveUserProfile(User userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        // Copies googleKeys, paxReferral and translation from the user onto the fleet info before
        // saving it, so those values are stored with the fleet info.
        ConfigModels fleetInfo = userInfo.getFleetInfo();
        // Throws when the user has no fleet info, before any write, so such a profile stores
        // nothing.
        Intrinsics.checkNotNull(fleetInfo);
        fleetInfo.setGoogleKeys(userInfo.getGoogleKeys());
        fleetInfo.setPaxReferral(userInfo.getPaxReferral());
        fleetInfo.setTranslation(userInfo.getTranslation());
        PaymentDao.INSTANCE.saveFleetInfo(getDatabase(), fleetInfo);
        ReferralDetails referralInfo = userInfo.getReferralInfo();
        // A null referral skips saveReferralDetails, so no referral write is made for this
        // profile.
        if (referralInfo != null) {
            PaymentDao.INSTANCE.saveReferralDetails(getDatabase(), referralInfo);
        }
        // The writes run in this order: fleet info, referral, user record, addresses, each as its
        // own DAO call.
        UserInfoDao.INSTANCE.saveUserInfo(getDatabase(), userInfo);
        // Both address arguments come straight from the user and are not null-checked here.
        AddressDao.INSTANCE.saveAddresses(getDatabase(), userInfo.getHomeAddressModel(), userInfo.getFrequentAddress());
    }

    public String getSupportMessage() {
        return BookDao.INSTANCE.getSupportMessage(getDatabase());
    }

    public boolean isReferralEnabled() {
        return PaymentDao.INSTANCE.isReferralEnabled(getDatabase());
    }

    public boolean isChatEnabled() {
        return PaymentDao.INSTANCE.isChatEnabled(getDatabase());
    }

    /**
     * The same PaymentDao.saveReferralDetails write that saveUserProfile makes for a non-null
     * referral.
     */
    public void setReferralConfig(ReferralDetails model) {
        Intrinsics.checkNotNullParameter(model, "model");
        PaymentDao.INSTANCE.saveReferralDetails(getDatabase(), model);
    }

    public boolean hasActiveBooks() {
        return BookDao.INSTANCE.hasActiveBooks(getDatabase());
    }

    public boolean isShuttleEnabled() {
        return PaymentDao.INSTANCE.isShuttleEnabled(getDatabase());
    }

    public boolean isCardSaved() {
        return FleetDao.INSTANCE.isCardSaved(getDatabase());
    }

    /**
     * required is passed unchanged to UserInfoDao; getCardList and isCardDefault take the same
     * flag.
     */
    public PaymentCard getSelectedCard(boolean required) {
        return UserInfoDao.INSTANCE.getSelectedCard(getDatabase(), required);
    }

    public String getBookingNote() {
        return BookDao.INSTANCE.getBookingNote(getDatabase());
    }

    public ArrayList<User.Trip> getFrequentTrips() {
        return UserInfoDao.INSTANCE.getFrequentTrips(getDatabase());
    }

    public boolean isSubscribed() {
        return FleetDao.INSTANCE.isSubscribed(getDatabase());
    }

    /**
     * Each of the clear methods calls DAOs with the database handle only and never with prefs, so
     * the tooltip, reminder and face-mask flags are left in place.
     */
    public void clearBooks() {
        BookDao.INSTANCE.clearBooks(getDatabase());
    }

    public boolean isCashEnabled() {
        return PaymentDao.INSTANCE.isCashEnabled(getDatabase());
    }

    public ConfigModels.Price getPriceSettings() {
        return PaymentDao.INSTANCE.getPriceSettings(getDatabase());
    }

    public boolean isOptedOut() {
        return FleetDao.INSTANCE.isOptedOut(getDatabase());
    }

    public void clearMessages() {
        BookDao.INSTANCE.clearMessages(getDatabase());
    }

    public String getDeviceToken() {
        return FleetDao.INSTANCE.getDeviceToken(getDatabase());
    }

    public FleetSession getFleetSession() {
        return FleetDao.INSTANCE.getFleetSession(getDatabase());
    }

    public void clearUserInfo() {
        UserInfoDao.INSTANCE.clearUserInfo(getDatabase());
    }

    public void clearBookCache() {
        BookDao.INSTANCE.clearBookCache(getDatabase());
    }

    public ConfigModels.Vehicle getVehicleType() {
        return PaymentDao.INSTANCE.getVehicleType(getDatabase());
    }

    public String[] getSavedTokens() {
        return FleetDao.INSTANCE.getSavedTokens(getDatabase());
    }

    /**
     * Clears fleet info, then server info, resets the card-saved flag and ends with
     * clearPaymentData. resetAll makes the same first three writes but then resets the helper and
     * the in-memory caches instead.
     */
    public void clearAllData() {
        FleetDao.INSTANCE.clearFleetInfo(getDatabase());
        FleetDao.INSTANCE.clearServerInfo(getDatabase());
        FleetDao.INSTANCE.setCardSaved(getDatabase(), false);
        // clearPaymentData goes only to RvsDao.clearRvsSettings.
        clearPaymentData();
    }

    public void clearRatings() {
        BookDao.INSTANCE.clearRatings(getDatabase());
    }

    public List<BookingSummary> getBookList() {
        return PaymentDao.INSTANCE.getBookList(getDatabase());
    }

    public String getSupportPhone() {
        return PaymentDao.INSTANCE.getSupportPhone(getDatabase());
    }

    public ConfigModels.BookFare getBookFare(String bookFare) {
        return PaymentDao.INSTANCE.getBookFare(getDatabase(), bookFare);
    }

    public void resetAll(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // These three writes run before dbHelper.reset(), on the database as it stands before the
        // reset.
        FleetDao.INSTANCE.clearFleetInfo(getDatabase());
        FleetDao.INSTANCE.clearServerInfo(getDatabase());
        FleetDao.INSTANCE.setCardSaved(getDatabase(), false);
        dbHelper.reset();
        // Clears BookingCache and SessionCache after the database work; clearAllData touches
        // neither cache.
        BookingCache.INSTANCE.clear();
        SessionCache.getInstance().clear();
    }

    public ConfigModels.Pricing getPricingInfo() {
        return PaymentDao.INSTANCE.getPricingInfo(getDatabase());
    }

    public Integer getLastSync() {
        return PaymentDao.INSTANCE.getLastSync(getDatabase());
    }

    public void saveCoupon(Coupon response) {
        PaymentDao.INSTANCE.saveCoupon(getDatabase(), response);
    }

    /**
     * Goes to RvsDao.clearRvsSettings; clearRvsSetting further down is a separate FleetDao call.
     */
    public void clearPaymentData() {
        RvsDao.INSTANCE.clearRvsSettings(getDatabase());
    }

    public CardListResponse getPaymentInfo() {
        return UserInfoDao.INSTANCE.getPaymentInfo(getDatabase());
    }

    public int getUserCount() {
        return UserInfoDao.INSTANCE.getUserCount(getDatabase());
    }

    public void saveOffer(ReferralInfo referral) {
        PaymentDao.INSTANCE.saveOffer(getDatabase(), referral);
    }

    /**
     * Only the card is checked; format may be null and is passed on with the preferences handle,
     * which UserInfoDao also receives in hasCreditCard, saveCards and the local-token writes.
     */
    public void saveCreditCard(PaymentCard creditCard, String format) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        UserInfoDao.INSTANCE.saveCreditCard(getDatabase(), prefs, creditCard, format);
    }

    public List<Order> getOrders() {
        return PaymentDao.INSTANCE.getOrders(getDatabase());
    }

    public FleetContact getFleetContact() {
        return PaymentDao.INSTANCE.getFleetContact(getDatabase());
    }

    public void saveVoucher(VoucherInfo voucher) {
        PaymentDao.INSTANCE.saveVoucher(getDatabase(), voucher);
    }

    public void clearFleetData() {
        FleetDao.INSTANCE.clearFleetData(getDatabase());
    }

    /**
     * skip and limit are passed unchanged with no range check; getTripSummary calls the same DAO
     * method with skip 0 and limit Integer.MAX_VALUE to read every book.
     */
    public List<Book> getBookPage(int skip, int limit) {
        return BookDao.INSTANCE.getBookPage(getDatabase(), skip, limit);
    }

    public String getFleetRegion() {
        return FleetDao.INSTANCE.getFleetRegion(getDatabase());
    }

    /**
     * The addition is checked non-null and passed as one string.
     */
    public void addFleetItem(String addition) {
        Intrinsics.checkNotNullParameter(addition, "addition");
        FleetDao.INSTANCE.addFleetItem(getDatabase(), addition);
    }

    @Override
    public void setRvsEnabled(boolean enabled) {
        // Written through RvsDao, the same DAO that isRvsEnabled and setRvsLevel use.
        RvsDao.INSTANCE.setRvsEnabled(getDatabase(), enabled);
    }

    public void deleteReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        ReceiptDao.INSTANCE.deleteReceipt(getDatabase(), bookId);
    }

    public List<FrequentAddress> getFavoriteRoutes() {
        return UserInfoDao.INSTANCE.getFavoriteRoutes(getDatabase());
    }

    public User.Preferences getSettingsCategory() {
        return PaymentDao.INSTANCE.getSettingsCategory(getDatabase());
    }

    public void clearRvsSetting() {
        FleetDao.INSTANCE.clearRvsSetting(getDatabase());
    }

    @Override
    public void onBookCancelled(String bookID) {
        Intrinsics.checkNotNullParameter(bookID, "bookID");
        // Cancels in the database first, then removes the booking's face-mask key.
        BookDao.INSTANCE.cancelBook(getDatabase(), bookID);
        String id = "firstFaceMaskWarning" + bookID;
        // With the key gone, hasFirstFaceMaskWarning reads its default true again. For id "b42"
        // the removed key is "firstFaceMaskWarning" + "b42", so a later
        // hasFirstFaceMaskWarning("b42") returns true once more.
        prefs.edit().remove(id).apply();
    }

    public void saveHomeAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        AddressDao.INSTANCE.saveHomeAddress(getDatabase(), address);
    }

    /**
     * Same skip and limit shape as getBookPage, but reads through getBookHistory.
     */
    public List<Book> getBookHistory(int skip, int limit) {
        return BookDao.INSTANCE.getBookHistory(getDatabase(), skip, limit);
    }

    public ConfigModels.Tip getTipSetting() {
        return PaymentDao.INSTANCE.getTipSetting(getDatabase());
    }

    public void setBookingSetting(ConfigModels.Booking setting) {
        PaymentDao.INSTANCE.setBookingSetting(getDatabase(), setting);
    }

    @Override
    public void setBookFlag(String bookId, boolean flag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookFlag(getDatabase(), bookId, flag);
    }

    public void clearPaymentMethods() {
        PaymentDao.INSTANCE.clearPaymentMethods(getDatabase());
    }

    public List<PaymentMethod> getTripOptions() {
        return PaymentDao.INSTANCE.getTripOptions(getDatabase());
    }

    public String getCountryName() {
        return PaymentDao.INSTANCE.getCountryName(getDatabase());
    }

    /**
     * Only bookId and bookETA are checked; eta is an int passed alongside the BookEta object.
     */
    public void setBookEta(String bookId, int eta, BookEta bookETA) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookETA, "bookETA");
        BookDao.INSTANCE.setBookEta(getDatabase(), bookId, eta, bookETA);
    }

    @Override
    public User getUserInfo() {
        return UserInfoDao.INSTANCE.getUserInfo(getDatabase());
    }

    public void removeCreditCard(PaymentCard creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        UserInfoDao.INSTANCE.removeCreditCard(getDatabase(), creditCard);
    }

    /**
     * Takes start and end, where getBookPage takes skip and limit and getBookSummaries takes start
     * and len; each pair is passed unchanged to its own DAO method.
     */
    public List<Book> getBookRange(int start, int end) {
        return BookDao.INSTANCE.getBookRange(getDatabase(), start, end);
    }

    public HashMap<String, String> getUserAttributes() {
        return UserInfoDao.INSTANCE.getUserAttributes(getDatabase());
    }

    public void setCardCountChanged(boolean changed) {
        UserInfoDao.INSTANCE.setCardCountChanged(getDatabase(), changed);
    }

    @Override
    public void clearSession() {
        UserInfoDao.INSTANCE.clearSession(getDatabase());
    }

    // Returns true only the first time it is asked for a booking
    public boolean hasFirstFaceMaskWarning(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // The prefix followed by the id; bookId has already been checked for null above.
        String id = "firstFaceMaskWarning" + bookId;
        // A missing key reads as true, so a booking id never seen before gets the warning.
        boolean firstWarning = prefs.getBoolean(id, true);
        // Stores false on the first call so later calls return false. For "b42": the first call
        // returns true and writes false, the second returns false, and after
        // onBookCancelled("b42") it returns true again.
        if (firstWarning) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(id, false);
            editor.apply();
        }
        return firstWarning;
    }

    public int getSavedVersion() {
        return UserInfoDao.INSTANCE.getSavedVersion(getDatabase());
    }

    public String getFleetCodeCache() {
        return UserInfoDao.INSTANCE.getFleetCodeCache(getDatabase());
    }

    /**
     * corporateBookingEnabled is an int, not a boolean, and is passed unchanged.
     */
    public void setCorporateId(String corporateID, int corporateBookingEnabled) {
        Intrinsics.checkNotNullParameter(corporateID, "corporateID");
        UserInfoDao.INSTANCE.setCorporateId(getDatabase(), corporateID, corporateBookingEnabled);
    }

    @Override
    public void deleteBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        BookDao.INSTANCE.deleteBook(getDatabase(), book);
    }

    public ConfigModels.Address getAddressSetting() {
        return PaymentDao.INSTANCE.getAddressSetting(getDatabase());
    }

    public boolean isAirportEnabled() {
        return PaymentDao.INSTANCE.isAirportEnabled(getDatabase());
    }

    public ReferralDetails getReferralDetails() {
        return PaymentDao.INSTANCE.getReferralDetails(getDatabase());
    }

    /**
     * The fourth argument of saveLocalToken is left out, so it takes its declared Kotlin default.
     */
    public void setLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        // UserInfoDao receives prefs here, as in updateLocalToken, while getLocalToken and
        // isLocalTokenExists read with the database handle only.
        UserInfoDao.INSTANCE.saveLocalToken(getDatabase(), prefs, localToken);
    }

    @Override
    public boolean isTrackingEnabled() {
        return PaymentDao.INSTANCE.isTrackingEnabled(getDatabase());
    }

    public String getRegionCode() {
        return FleetDao.INSTANCE.getRegionCode(getDatabase());
    }

    /**
     * The one place a database handle is obtained. Its type is SQLCipher's SQLiteDatabase, and
     * that is what every DAO call here receives.
     */
    public final net.sqlcipher.database.SQLiteDatabase getDatabase() {
        return dbHelper.getDatabase();
    }

    public List<ConfigModels.Service> getServices() {
        return PaymentDao.INSTANCE.getServices(getDatabase());
    }

    public void updateLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        UserInfoDao.INSTANCE.updateLocalToken(getDatabase(), prefs, localToken);
    }

    @Override
    public void updateBookMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.updateBookMessage(getDatabase(), model, bookId);
    }

    public ConfigModels.Booking getBookingPolicy() {
        return PaymentDao.INSTANCE.getBookingPolicy(getDatabase());
    }

    public boolean isScheduleEnabled() {
        return PaymentDao.INSTANCE.isScheduleEnabled(getDatabase());
    }

    public FleetTheme getFleetTheme() {
        return PaymentDao.INSTANCE.getFleetTheme(getDatabase());
    }

    /**
     * Both the id and the destination are checked; setBookGeo, by contrast, lets a null Place
     * through.
     */
    public void setBookDestination(String bookId, Place destination) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(destination, "destination");
        BookDao.INSTANCE.setBookDestination(getDatabase(), bookId, destination);
    }

    @Override
    public void setBookVisible(String bookId, boolean visible) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookVisible(getDatabase(), bookId, visible);
    }

    public List<Book> getBookSummaries(int start, int len) {
        return BookDao.INSTANCE.getBookSummaries(getDatabase(), start, len);
    }

    public ConfigModels.Fare getFareModel() {
        return PaymentDao.INSTANCE.getFareModel(getDatabase());
    }

    public Pair<String, String> getTooltipMap() {
        return PaymentDao.INSTANCE.getTooltipMap(getDatabase());
    }

    /**
     * The list itself is checked, its elements are not.
     */
    public void setBookLocations(String bookId, List<Place> locations) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(locations, "locations");
        BookDao.INSTANCE.setBookLocations(getDatabase(), bookId, locations);
    }

    @Override
    public void setBookProgress(String bookId, int bookProgress) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookProgress(getDatabase(), bookId, bookProgress);
    }

    public boolean isDefaultFleet() {
        return PaymentDao.INSTANCE.isDefaultFleet(getDatabase());
    }

    public ArrayList<String> getRecentSearches() {
        return PaymentDao.INSTANCE.getRecentSearches(getDatabase());
    }

    /**
     * Saves isShowToolTip false and the current user id in one apply(), so shouldShowToolTip
     * returns false until a different user id is logged in.
     */
    public void resetToolTip() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isShowToolTip", false);
        // A null id removes the userId key, since putString with null acts as remove. With no user
        // logged in, shouldShowToolTip then compares null with null and returns false.
        editor.putString("userId", UserInfoDao.INSTANCE.getLoggedInUserId(getDatabase()));
        editor.apply();
    }

    public void setPaymentSetting(ConfigModels.Setting setting) {
        Intrinsics.checkNotNullParameter(setting, "setting");
        PaymentDao.INSTANCE.setPaymentSetting(getDatabase(), setting);
    }

    @Override
    public BookingAddress getBookReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return ReceiptDao.INSTANCE.getBookReceipt(getDatabase(), bookId);
    }

    public boolean isBootstrapped() {
        return PaymentDao.INSTANCE.isBootstrapped(getDatabase());
    }

    public long getLastUpdateTime() {
        return PaymentDao.INSTANCE.getLastUpdateTime(getDatabase());
    }

    public boolean isCorporateEnabled() {
        return PaymentDao.INSTANCE.isCorporateEnabled(getDatabase());
    }

    public void setFleetId(String fleetId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        FleetDao.INSTANCE.setFleetId(getDatabase(), fleetId);
    }

    @Override
    public Book getBookById(String bookId) {
        // bookId is not null-checked here, unlike most book methods; isBookDownloaded checks it
        // before calling the same DAO method.
        return BookDao.INSTANCE.getBookById(getDatabase(), bookId);
    }

    public List<BillingItem> getPassengerOptions() {
        return PaymentDao.INSTANCE.getPassengerOptions(getDatabase());
    }

    public TripDetails.Option getPaymentLanguage() {
        return PaymentDao.INSTANCE.getPaymentLanguage(getDatabase());
    }

    public boolean isBookingReady() {
        return PaymentDao.INSTANCE.isBookingReady(getDatabase());
    }

    /**
     * No null check, unlike setLanguage, so a null fleet language reaches UserInfoDao.
     */
    public void setFleetLanguage(String fleetLanguage) {
        UserInfoDao.INSTANCE.setFleetLanguage(getDatabase(), fleetLanguage);
    }

    @Override
    public ConfigModels.Wallet getWalletSetting() {
        return PaymentDao.INSTANCE.getWalletSetting(getDatabase());
    }

    public int getCardIndex() {
        return UserInfoDao.INSTANCE.getCardIndex(getDatabase());
    }

    public ArrayList<Message> getBookMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return BookDao.INSTANCE.getBookMessages(getDatabase(), bookId);
    }

    public boolean isFleetConfigured() {
        return FleetDao.INSTANCE.isFleetConfigured(getDatabase());
    }

    public void setLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        UserInfoDao.INSTANCE.setLanguage(getDatabase(), language);
    }

    @Override
    public void saveReceipt(BookingAddress receipt) {
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        ReceiptDao.INSTANCE.saveReceipt(getDatabase(), receipt);
    }

    public String getAuthCode() {
        return PaymentDao.INSTANCE.getAuthCode(getDatabase());
    }

    public ConfigModels.Type getPaymentType() {
        return PaymentDao.INSTANCE.getPaymentType(getDatabase());
    }

    public boolean hasCardOnFile() {
        return UserInfoDao.INSTANCE.hasCardOnFile(getDatabase());
    }

    /**
     * A boxed Integer, so null can reach UserInfoDao.
     */
    public void setCardIndex(Integer cardIndex) {
        UserInfoDao.INSTANCE.setCardIndex(getDatabase(), cardIndex);
    }

    @Override
    public void setBookRead(String bookId, boolean isRead) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookRead(getDatabase(), bookId, isRead);
    }

    public boolean getMapState() {
        return PaymentDao.INSTANCE.getMapState(getDatabase());
    }

    public boolean isPendingSync() {
        return PaymentDao.INSTANCE.isPendingSync(getDatabase());
    }

    public boolean isCardDefault(boolean required) {
        return UserInfoDao.INSTANCE.isCardDefault(getDatabase(), required);
    }

    public void setMessagesRead(String messagesId, int messagesRead) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        BookDao.INSTANCE.setMessagesRead(getDatabase(), messagesId, messagesRead);
    }

    @Override
    public void updateBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        BookDao.INSTANCE.updateBook(getDatabase(), book);
    }

    public String[] getDeviceSettings() {
        return FleetDao.INSTANCE.getDeviceSettings(getDatabase());
    }

    public CurrencyInfo getCurrency() {
        return PaymentDao.INSTANCE.getCurrency(getDatabase());
    }

    public boolean hasDefaultCard() {
        return UserInfoDao.INSTANCE.hasDefaultCard(getDatabase());
    }

    public void saveBookingNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        BookDao.INSTANCE.saveBookingNote(getDatabase(), bookId, note);
    }

    @Override
    public String getDeviceName() {
        return FleetDao.INSTANCE.getDeviceName(getDatabase());
    }

    public String getUserEmail() {
        return UserInfoDao.INSTANCE.getUserEmail(getDatabase());
    }

    public User.Corporate getCorporateInfo() {
        return PaymentDao.INSTANCE.getCorporateInfo(getDatabase());
    }

    public boolean isProfileComplete() {
        return UserInfoDao.INSTANCE.isProfileComplete(getDatabase());
    }

    public void updateUserInfo(User userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        UserInfoDao.INSTANCE.updateUserInfo(getDatabase(), userInfo);
    }

    @Override
    public void setFleetUpdated(boolean updated) {
        FleetDao.INSTANCE.setFleetUpdated(getDatabase(), updated);
    }

    public ArrayList<PaymentCard> getCardList(boolean required) {
        return UserInfoDao.INSTANCE.getCardList(getDatabase(), required);
    }

    public RegionSettings getRegionSettings() {
        return FleetDao.INSTANCE.getRegionSettings(getDatabase());
    }

    public boolean isDeliveryEnabled() {
        return PaymentDao.INSTANCE.isDeliveryEnabled(getDatabase());
    }

    /**
     * Only bookId is checked; tripId and bookingStatus may be null. Here bookingStatus is a
     * String, whereas setBookStatus takes an int.
     */
    public void setBookDetails(String bookId, int earnings, String tripId, String bookingStatus) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookDetails(getDatabase(), bookId, earnings, tripId, bookingStatus);
    }

    public void setAddressSetting(ConfigModels.Address addressSettings) {
        PaymentDao.INSTANCE.setAddressSetting(getDatabase(), addressSettings);
    }

    public String getSessionToken() {
        return FleetDao.INSTANCE.getSessionToken(getDatabase());
    }

    public PaymentMethod getPaymentMethod(String pType) {
        Intrinsics.checkNotNullParameter(pType, "pType");
        // Goes to PaymentDao.getFleetByType with pType as given.
        return PaymentDao.INSTANCE.getFleetByType(getDatabase(), pType);
    }

    public boolean isLocalTokenExists() {
        return UserInfoDao.INSTANCE.isLocalTokenExists(getDatabase());
    }

    public void setUserId(String id) {
        UserInfoDao.INSTANCE.setUserId(getDatabase(), id);
    }

    /**
     * The model is not null-checked before FleetDao receives it.
     */
    public void saveDomainConfig(DomainConfig model) {
        FleetDao.INSTANCE.saveDomainConfig(getDatabase(), model);
    }

    public ConfigModels.Option getPaymentOption() {
        return PaymentDao.INSTANCE.getPaymentOption(getDatabase());
    }

    public String[] getSavedTokensList() {
        return FleetDao.INSTANCE.getSavedTokensList(getDatabase());
    }

    public boolean isRvsEnabled() {
        return RvsDao.INSTANCE.isRvsEnabled(getDatabase());
    }

    public void saveReferralOffer(ReferralInfo referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        PaymentDao.INSTANCE.saveReferralOffer(getDatabase(), referral);
    }

    public boolean hasCreditCard(PaymentCard creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        // Also passes prefs, like saveCreditCard.
        return UserInfoDao.INSTANCE.hasCreditCard(getDatabase(), prefs, creditCard);
    }

    public String getUserId() {
        return UserInfoDao.INSTANCE.getUserId(getDatabase());
    }

    public ConfigModels.MapSetting getMapSetting() {
        return PaymentDao.INSTANCE.getMapSetting(getDatabase());
    }

    public boolean isPhoneVerified() {
        return UserInfoDao.INSTANCE.isPhoneVerified(getDatabase());
    }

    public void saveCouponResponse(Coupon response) {
        Intrinsics.checkNotNullParameter(response, "response");
        PaymentDao.INSTANCE.saveCouponResponse(getDatabase(), response);
    }

    public void saveCardResponse(CardListResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // getCards() may return null, and it is then swapped for a new empty list so saveCards
        // always gets a list. For example, a response with no cards saves an empty list along with
        // its clearance houses and default method.
        ArrayList<PaymentCard> cards = response.getCards();
        UserInfoDao.INSTANCE.saveCards(getDatabase(), prefs, cards == null ? new ArrayList<>() : cards, response.getPaymentClearanceHouses(),
                response.getDefaultPaymentMethod());
    }

    public String getLocalToken() {
        return UserInfoDao.INSTANCE.getLocalToken(getDatabase());
    }

    public User.Profile getUserProfile() {
        return UserInfoDao.INSTANCE.getUserProfile(getDatabase());
    }

    public boolean isWalletEnabled() {
        return PaymentDao.INSTANCE.isWalletEnabled(getDatabase());
    }

    public void setCardSaved(boolean saved) {
        FleetDao.INSTANCE.setCardSaved(getDatabase(), saved);
    }

    public void setSessionToken(String c) {
        // The parameter named c is checked non-null; getSessionToken reads through the same DAO.
        Intrinsics.checkNotNullParameter(c, "c");
        FleetDao.INSTANCE.setSessionToken(getDatabase(), c);
    }

    public ConfigModels.BookingSetting getBookingSetting() {
        return PaymentDao.INSTANCE.getBookingSetting(getDatabase());
    }

    public List<Place> getFrequentAddresses() {
        return AddressDao.INSTANCE.getFrequentAddresses(getDatabase());
    }

    public boolean isSmsEnabled() {
        return PaymentDao.INSTANCE.isSmsEnabled(getDatabase());
    }

    public void setBookAvailable(String bookId, boolean available) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookAvailable(getDatabase(), bookId, available);
    }

    public void saveFleetConfig(String fleetCode, String countryCode, FleetSession fleetSession, boolean isCash, String server,
            RegionSettings regionSettings, String country, String brandName, String globalZoneDisplayName, boolean isFleetSelected) {
        // Six strings are checked; fleetSession and regionSettings may be null and pass through as
        // given, together with the two booleans.
        Intrinsics.checkNotNullParameter(fleetCode, "fleetCode");
        Intrinsics.checkNotNullParameter(countryCode, "countryCode");
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(brandName, "brandName");
        Intrinsics.checkNotNullParameter(globalZoneDisplayName, "globalZoneDisplayName");
        FleetDao.INSTANCE.saveFleetConfig(getDatabase(), fleetCode, countryCode, fleetSession, isCash, server, regionSettings, country, brandName, globalZoneDisplayName, isFleetSelected);
    }

    public ConfigModels.Setting getPaymentSetting() {
        return PaymentDao.INSTANCE.getPaymentSetting(getDatabase());
    }

    public String getCountryCodeValue() {
        return PaymentDao.INSTANCE.getCountryCodeValue(getDatabase());
    }

    public boolean isSecure() {
        return PaymentDao.INSTANCE.isSecure(getDatabase());
    }

    public void setUserRole(String userRole) {
        UserInfoDao.INSTANCE.setUserRole(getDatabase(), userRole);
    }

    public void saveFleetLogo(String imageUlr, String title, String subtitle, String description) {
        // Only imageUlr is checked; title, subtitle and description may be null.
        Intrinsics.checkNotNullParameter(imageUlr, "imageUlr");
        FleetDao.INSTANCE.saveFleetLogo(getDatabase(), imageUlr, title, subtitle, description);
    }

    public String getRegionName() {
        return BookDao.INSTANCE.getRegionName(getDatabase());
    }

    public ConfigModels.Location getLocation() {
        return PaymentDao.INSTANCE.getLocation(getDatabase());
    }

    public boolean isSyncing() {
        return PaymentDao.INSTANCE.isSyncing(getDatabase());
    }

    public void setBookGeo(String bookId, Place geo) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.setBookGeo(getDatabase(), bookId, geo);
    }

    public void setRvsLevel(int level) {
        // The level is passed with no range check.
        RvsDao.INSTANCE.setRvsLevel(getDatabase(), level);
    }

    public String getNSLocale() {
        return PaymentDao.INSTANCE.getNSLocale(getDatabase());
    }

    public ReferralInfo getReferralInfo() {
        return PaymentDao.INSTANCE.getReferralInfo(getDatabase());
    }

    public boolean isSupportEnabled() {
        return PaymentDao.INSTANCE.isSupportEnabled(getDatabase());
    }

    public void setSavedVersion(int savedVersion) {
        // An int written through UserInfoDao, the same DAO getSavedVersion reads from.
        UserInfoDao.INSTANCE.setSavedVersion(getDatabase(), savedVersion);
    }

    /**
     * Writes the GPS flag that isGpsEnabled() reads.
     */
    @Override
    public void setLocationEnabled(boolean enabled) {
        PaymentDao.INSTANCE.setGpsEnabled(getDatabase(), enabled);
    }

    /**
     * True when nothing waits to be synced (isPendingSync() is false).
     */
    @Override
    public boolean isSynced() {
        return !isPendingSync();
    }

    @Override
    public ConfigModels.RideSession getRideSession() {
        return PaymentDao.INSTANCE.getRideSession(getDatabase());
    }

    @Override
    public void saveBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        // Uses BookDao.updateBook, the same call as updateBook(Book), so saving and updating a
        // book store it the same way.
        BookDao.INSTANCE.updateBook(getDatabase(), book);
    }

    /**
     * The server name stored by saveServerConfig.
     */
    @Override
    public String getServerName() {
        return FleetDao.INSTANCE.getServerName(getDatabase());
    }

    /**
     * Writes the flag that isOfflineMode() reads, inverted.
     */
    @Override
    public void setOnlineMode(boolean online) {
        PaymentDao.INSTANCE.setOfflineMode(getDatabase(), !online);
    }

    public boolean isLocked() {
        return PaymentDao.INSTANCE.isLocked(getDatabase());
    }

    public boolean isCashOnly() {
        return PaymentDao.INSTANCE.isCashOnly(getDatabase());
    }

    public boolean isPushEnabled() {
        return PaymentDao.INSTANCE.isPushEnabled(getDatabase());
    }

    public boolean isAutoRenew() {
        return PaymentDao.INSTANCE.isAutoRenew(getDatabase());
    }

    public boolean isActive() {
        return PaymentDao.INSTANCE.isActive(getDatabase());
    }

    public boolean isAnalyticsEnabled() {
        return PaymentDao.INSTANCE.isAnalyticsEnabled(getDatabase());
    }

    public boolean isLoyaltyEnabled() {
        return PaymentDao.INSTANCE.isLoyaltyEnabled(getDatabase());
    }

    public boolean isFleetActive() {
        return PaymentDao.INSTANCE.isFleetActive(getDatabase());
    }

    public boolean isInvoiceEnabled() {
        return PaymentDao.INSTANCE.isInvoiceEnabled(getDatabase());
    }

    public boolean isSubscriptionEnabled() {
        return PaymentDao.INSTANCE.isSubscriptionEnabled(getDatabase());
    }

    public boolean isLocationSynced() {
        return PaymentDao.INSTANCE.isLocationSynced(getDatabase());
    }

    public boolean isTokenValid() {
        return PaymentDao.INSTANCE.isTokenValid(getDatabase());
    }

    public boolean isLoggedInCached() {
        return PaymentDao.INSTANCE.isLoggedInCached(getDatabase());
    }

    public boolean isLoggedInRemote() {
        return PaymentDao.INSTANCE.isLoggedInRemote(getDatabase());
    }

    /**
     * Writes the flag that isPaymentEnabled() reads.
     */
    public void setPaymentEnabled(boolean enabled) {
        PaymentDao.INSTANCE.setPaymentEnabled(getDatabase(), enabled);
    }

    public void setNotificationLevel(int level) {
        // A separate write from setNotificationsEnabled; the two call different PaymentDao
        // methods.
        PaymentDao.INSTANCE.setNotificationLevel(getDatabase(), level);
    }

    public void setSessionId(String sessionId) {
        // setSessionId and getSessionId use their own FleetDao methods, apart from setSessionToken
        // and getSessionToken.
        FleetDao.INSTANCE.setSessionId(getDatabase(), sessionId);
    }

    public String getSessionId() {
        return FleetDao.INSTANCE.getSessionId(getDatabase());
    }

    public boolean hasReferral() {
        // Loads the full referral details only to test them for null; no stored details gives
        // false.
        return getReferralDetails() != null;
    }

    public void deleteById(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookDao.INSTANCE.deleteById(getDatabase(), bookId);
    }

    public boolean isBookDownloaded(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // True when the DAO returns a book for this id, false when it returns null.
        return BookDao.INSTANCE.getBookById(getDatabase(), bookId) != null;
    }

    /**
     * The home address (when saved) followed by the frequent addresses.
     */
    public List<Place> getAddresses() {
        return AddressDao.INSTANCE.getAddresses(getDatabase());
    }

    // Parts of the stored fleet info and user that AppRepository reads.
    public ConfigModels.FleetConfig getFleetConfig() {
        // Each of these three getters reads the user from the database again through getUserFleet.
        // No user, or a user without fleet info, gives null rather than an exception.
        ConfigModels fleet = getUserFleet();
        return fleet == null ? null : fleet.getFleetConfig();
    }

    public ConfigModels.QuestsConfig getQuests() {
        ConfigModels fleet = getUserFleet();
        return fleet == null ? null : fleet.getQuests();
    }

    public ConfigModels.RouteConfig getRouteConfig() {
        ConfigModels fleet = getUserFleet();
        return fleet == null ? null : fleet.getRouteConfig();
    }

    public User.Membership getMembership() {
        // The same null-safe pattern on the user record: no stored user gives null.
        User user = getUserInfo();
        return user == null ? null : user.getMembership();
    }

    public User.RefereeInfo getRefereeInfo() {
        User user = getUserInfo();
        return user == null ? null : user.getRefereeInfo();
    }

    public ActiveRide getTripSummary() {
        // Reads every stored book (skip 0, limit Integer.MAX_VALUE) and returns the first that is
        // not cancelled, in the order BookDao returns them. For books A (cancelled), B and C it
        // returns an ActiveRide for B; an empty list or an all-cancelled list gives null.
        for (Book book : BookDao.INSTANCE.getBookPage(getDatabase(), 0, Integer.MAX_VALUE)) {
            if (!book.isCancelled()) return new ActiveRide(book);
        }
        return null;
    }

    private ConfigModels getUserFleet() {
        // Shared by getFleetConfig, getQuests and getRouteConfig; returns null when there is no
        // user or the user has no fleet info.
        User user = getUserInfo();
        return user == null ? null : user.getFleetInfo();
    }

    public void setNotificationsEnabled(boolean enabled) {
        // Separate from setNotificationLevel; the two call different PaymentDao methods.
        PaymentDao.INSTANCE.setNotificationsEnabled(getDatabase(), enabled);
    }
}
