/*
 * Gives the app one entry point for its data by passing each call to one of two injected
 * delegates: AppDataStore for stored settings, user, card, booking and message data, and
 * RemoteDataSource for network requests. Reads, writes and clears go to the store. Requests that
 * take a Kotlin Continuation go to the network source, and the Object it returns is handed back
 * unchanged. Many public names differ from the store methods they call, and several pairs of
 * public methods reach the same store method. Only login, getUserParams, isTranslationEnabled and
 * getSavedPhone combine more than one call. login points the network source at the stored server
 * URL and then passes the request to a SessionKeeper built around this repository and the injected
 * bus.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

@Singleton
public final class AppRepository implements AppDataSource {

    /**
     * Receives almost every getter, setter, save and clear call. The exceptions go to the network
     * source: login, initServer, refreshToken, isAuthenticated, isSocketConnecting,
     * clearRemoteSession and each call that takes a Continuation. It is final and is assigned
     * once, in the constructor.
     */
    public final AppDataStore localDataSource;

    /**
     * Handles each Continuation-taking request plus the few synchronous network calls listed with
     * localDataSource. login calls initServer on it before login, so the server URL read from the
     * store is in place before the request is built.
     */
    public final RemoteDataSource remoteDataSource;

    /** The app's bus: the screens hear a login's outcome there (SessionKeeper). */
    @Inject
    public com.squareup.otto.Bus bus;

    /**
     * Constructor injection supplies both delegates. The bus arrives later through field
     * injection, which a javax.inject injector performs after the constructor returns, so bus is
     * still null inside this constructor and must not be read here.
     */
    @Inject
    public AppRepository(AppDataStore mLocalDataSource, RemoteDataSource mRemoteDataSource) {
        // Both checks run before either field is assigned, so a null dependency makes construction
        // throw with the parameter's name, and no half-built repository is handed out.
        Intrinsics.checkNotNullParameter(mLocalDataSource, "mLocalDataSource");
        Intrinsics.checkNotNullParameter(mRemoteDataSource, "mRemoteDataSource");
        this.localDataSource = mLocalDataSource;
        this.remoteDataSource = mRemoteDataSource;
    }

    /**
     * The list must be non-null, but an empty list passes the check and reaches the store as is;
     * the elements themselves are not inspected here.
     */
    public void saveBooks(List<Book> books) {
        Intrinsics.checkNotNullParameter(books, "books");
        this.localDataSource.saveBooks(books);
    }

    /**
     * page and size go to the store with no range check, so how a zero, negative or overlarge
     * value behaves is decided in AppDataStore. getBookPage, getBookHistory and getBookRange take
     * the same two ints and forward them the same way, each to a differently named store method.
     */
    public List<Book> getBookSummaries(int page, int size) {
        return this.localDataSource.getBookSummaries(page, size);
    }

    public boolean isLocked() {
        return this.localDataSource.isLocked();
    }

    public ConfigModels.FleetConfig getFleetConfig() {
        return this.localDataSource.getFleetConfig();
    }

    /**
     * Despite the name, the result is a kotlin Pair of two strings, not a Map.
     */
    public Pair<String, String> getTooltipMap() {
        return this.localDataSource.getTooltipMap();
    }

    /**
     * Like every method here that takes a Continuation, it returns whatever the network call
     * returns, unchanged. Under Kotlin's suspend convention that Object is either the finished
     * result or the COROUTINE_SUSPENDED marker, and handing the caller's Continuation straight on
     * lets the network call resume the caller directly. params is not null-checked.
     */
    public Object removeContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.removeContact(params, continuation);
    }

    /**
     * No null check here: userId is forwarded even when null. setSessionId, setFleetLanguage,
     * saveOffer, setBookingSetting, saveAddressSetting and saveDomainConfig forward their arguments
     * the same way.
     */
    public void setUserId(String userId) {
        this.localDataSource.setUserId(userId);
    }

    /**
     * Writes through the store's savePaymentInfo, the store method that getUserCards reads through
     * getPaymentInfo. saveCardResponse takes the same CardListResponse type but calls a different
     * store method.
     */
    public void saveCards(CardListResponse model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.localDataSource.savePaymentInfo(model);
    }

    public boolean isDefaultFleet() {
        return this.localDataSource.isDefaultFleet();
    }

    /**
     * homeId and currencyISO reach the network without null checks, and the caller is resumed with
     * a raw String-to-Object map rather than a typed model; getMenuFeed returns its data the same
     * way.
     */
    public Object getHomeComponent(String homeId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeComponent(homeId, currencyISO, continuation);
    }

    public User.Membership getMembership() {
        return this.localDataSource.getMembership();
    }

    public void resetToolTip() {
        this.localDataSource.resetToolTip();
    }

    public void clearUserInfo() {
        this.localDataSource.clearUserInfo();
    }

    public Object editProfile(JSONObject body, Continuation<? super ProfileResponse> continuation) {
        return this.remoteDataSource.editProfile(body, continuation);
    }

    /**
     * Both the message and the booking id must be non-null. updateBookMessage takes the same pair
     * with the same two checks in the same order, so a null model throws first even when bookId is
     * also null.
     */
    public void saveBookMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveBookMessage(model, bookId);
    }

    /**
     * Answers from the store's isBootstrapped; the store has no method under this public name.
     */
    public boolean isInitialized() {
        return this.localDataSource.isBootstrapped();
    }

    public Object getHomeMerchants(HashMap<String, Object> params, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeMerchants(params, continuation);
    }

    /**
     * page, size and type go out unchecked, and type is not passed through checkNotNullParameter,
     * so a null type reaches the network call.
     */
    public Object getPointHistory(int page, int size, String type, Continuation<? super PointHistory> continuation) {
        return this.remoteDataSource.getPointHistory(page, size, type, continuation);
    }

    public boolean isCashOnly() {
        return this.localDataSource.isCashOnly();
    }

    public Object removeCorporateInfo(HashMap<String, Object> params, Continuation<? super ApiResult<Void>> continuation) {
        return this.remoteDataSource.removeCorporateInfo(params, continuation);
    }

    /**
     * saveReferralOffer rejects a null referral, while saveOffer, which also takes a ReferralInfo,
     * forwards it without a check; each calls the store method of its own name.
     */
    public void saveReferralOffer(ReferralInfo referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        this.localDataSource.saveReferralOffer(referral);
    }

    public void saveMessages(List<Message> messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.localDataSource.saveMessages(messages);
    }

    public List<BillingItem> getPassengerOptions() {
        return this.localDataSource.getPassengerOptions();
    }

    public String getDeviceToken() {
        return this.localDataSource.getDeviceToken();
    }

    public Object getPointInfo(Continuation<? super PointInfo> continuation) {
        return this.remoteDataSource.getPointInfo(continuation);
    }

    /**
     * Reads the store's isTokenValid. This is a separate store method from isLocalTokenExists,
     * which answers isSignedIn and isLoggedIn.
     */
    public boolean isTokenValid() {
        return this.localDataSource.isTokenValid();
    }

    public Object removePlace(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.removePlace(params, continuation);
    }

    /**
     * Checked and stored through the store's saveCouponResponse. The no-argument getWalletInfo
     * returns a Coupon through the store's getCoupon.
     */
    public void saveCouponResponse(Coupon response) {
        Intrinsics.checkNotNullParameter(response, "response");
        this.localDataSource.saveCouponResponse(response);
    }

    /**
     * The id must be non-null. deleteBook takes a whole Book and deleteReceipt a booking id, and
     * each calls its own store method.
     */
    public void deleteById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.localDataSource.deleteById(id);
    }

    /**
     * Network lookup; getUserAttributes is a separate, synchronous read of a String map from the
     * store.
     */
    public Object getAttributes(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.getAttributes(params, continuation);
    }

    public Object getInboxDetail(String inboxId, Continuation<? super InboxDetail> continuation) {
        return this.remoteDataSource.getInboxDetail(inboxId, continuation);
    }

    public Object getPointList(Continuation<? super PointList> continuation) {
        return this.remoteDataSource.getPointList(continuation);
    }

    /**
     * Calls the store's isFirstLaunch, the same store method the public isFirstLaunch calls, so
     * the two names ask the same question.
     */
    public boolean isFirstUse() {
        return this.localDataSource.isFirstLaunch();
    }

    public Object fetchWithMode(JSONObject body, boolean flag, Continuation<? super OrderResponse> continuation) {
        return this.remoteDataSource.fetchWithMode(body, flag, continuation);
    }

    /**
     * Paired with isCardSaved, which reads through a store method of its own name. The boolean is
     * stored as given.
     */
    public void setCardSaved(boolean enabled) {
        this.localDataSource.setCardSaved(enabled);
    }

    /**
     * Rejects a null user before storing. saveUserProfile and updateUserInfo also take a User;
     * updateUserInfo has the same check and saveUserProfile has none.
     */
    public void saveUserInfo(User userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.localDataSource.saveUserInfo(userInfo);
    }

    /** The signed-in user's profile with its fleet's settings (see AppDataStore.saveUserProfile). */
    public void saveUserProfile(User userInfo) {
        // Unlike saveUserInfo, there is no null check here, so a null user reaches the store.
        this.localDataSource.saveUserProfile(userInfo);
    }

    public Object getBanners(HashMap<String, Object> params, Continuation<? super List<Banner>> continuation) {
        return this.remoteDataSource.getBanners(params, continuation);
    }

    public Object getInboxUnRead(HashMap<String, Object> params, Continuation<? super InboxUnreadResponse> continuation) {
        return this.remoteDataSource.getInboxUnRead(params, continuation);
    }

    public List<Place> getAddresses() {
        return this.localDataSource.getAddresses();
    }

    /**
     * Calls the store's hasCardOnFile, a different store method from the hasDefaultCard behind
     * both hasDefaultCard and hasPrimaryCard.
     */
    public boolean hasCardOnFile() {
        return this.localDataSource.hasCardOnFile();
    }

    /**
     * Only the store is asked to clear. The network source's session is reset separately through
     * clearRemoteSession, and nothing is posted to the bus from here.
     */
    public void clearAllData() {
        this.localDataSource.clearAllData();
    }

    /**
     * bookId must be non-null. setBookAvailable, setBookFlag, setBookVisible and setBookRead share
     * this shape: a checked id, an unchecked boolean and one store call of the same name.
     */
    public void setBookAvailable(String bookId, boolean available) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookAvailable(bookId, available);
    }

    /**
     * Both values must be non-null and are checked in parameter order, so when both are null the
     * exception names phoneNumber.
     */
    public void saveLoginPhone(String phoneNumber, String country) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        this.localDataSource.saveLoginPhone(phoneNumber, country);
    }

    public Object checkBonusTopUp(HashMap<String, Object> params, Continuation<? super BonusTopUpResponse> continuation) {
        return this.remoteDataSource.checkBonusTopUp(params, continuation);
    }

    public ConfigModels.Vehicle getVehicleType() {
        return this.localDataSource.getVehicleType();
    }

    public String getCountryCodeValue() {
        return this.localDataSource.getCountryCodeValue();
    }

    /**
     * flag is passed straight through. getDefaultCard and getCardList take a boolean of the same
     * kind and forward it the same way, to getSelectedCard and getCardList in the store.
     */
    public boolean isCardDefault(boolean flag) {
        return this.localDataSource.isCardDefault(flag);
    }

    public Object retryDispatch(JSONObject body, Continuation<? super DispatchRetryResponse> continuation) {
        return this.remoteDataSource.retryDispatch(body, continuation);
    }

    public Object updateShareLocation(JSONObject body, Continuation<? super ShareResponse> continuation) {
        return this.remoteDataSource.updateShareLocation(body, continuation);
    }

    /**
     * Resumes the caller with a ResultWrapper, as editPlace does, while removePlace resumes it
     * with a plain Object.
     */
    public Object addPlace(HashMap<String, Object> params, Continuation<? super ResultWrapper> continuation) {
        return this.remoteDataSource.addPlace(params, continuation);
    }

    /**
     * The index is read straight from the store, with no check here against getCardCount or the
     * length of getCardList.
     */
    public int getCardIndex() {
        return this.localDataSource.getCardIndex();
    }

    public Object getIntercityZoneName(String geo, Continuation<? super IntercityZone> continuation) {
        return this.remoteDataSource.getIntercityZoneName(geo, continuation);
    }

    public ConfigModels.Location getLocation() {
        return this.localDataSource.getLocation();
    }

    public boolean hasDefaultCard() {
        return this.localDataSource.hasDefaultCard();
    }

    /**
     * bookId is not null-checked here. The store method called is getBookFare, not getBookingFare.
     */
    public ConfigModels.BookFare getBookingFare(String bookId) {
        return this.localDataSource.getBookFare(bookId);
    }

    public void setSessionId(String sessionId) {
        this.localDataSource.setSessionId(sessionId);
    }

    public Object checkPromotion(JSONObject body, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotion(body, continuation);
    }

    public String getAuthCode() {
        return this.localDataSource.getAuthCode();
    }

    public List<BookingSummary> getBookList() {
        return this.localDataSource.getBookList();
    }

    public ReferralInfo getReferralInfo() {
        return this.localDataSource.getReferralInfo();
    }

    /**
     * Calls the same store method, isLocalTokenExists, as isLoggedIn, so the two names answer
     * alike. isAuthenticated asks the network source instead, and isLoggedInCached and
     * isLoggedInRemote are separate store reads.
     */
    public boolean isSignedIn() {
        return this.localDataSource.isLocalTokenExists();
    }

    public void saveOffer(ReferralInfo referral) {
        this.localDataSource.saveOffer(referral);
    }

    /**
     * Writes through the store's setSavedVersion, the store method whose getter getSavedVersion
     * calls. The int is stored with no range check.
     */
    public void setVersion(int version) {
        this.localDataSource.setSavedVersion(version);
    }

    /**
     * Takes the same body type and resumes with the same PromoResponse as checkPromotion and
     * checkPromotionCode. Which request each one sends is decided in RemoteDataSource.
     */
    public Object checkPromotionAlt(JSONObject body, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotionAlt(body, continuation);
    }

    public Object getCancelAmount(JSONObject body, Continuation<? super CancelAmount> continuation) {
        return this.remoteDataSource.getCancelAmount(body, continuation);
    }

    public ConfigModels.Pricing getPricingInfo() {
        return this.localDataSource.getPricingInfo();
    }

    public Object getReferralHistory(HashMap<String, Object> params, Continuation<? super ReferralHistoryResponse> continuation) {
        return this.remoteDataSource.getReferralHistory(params, continuation);
    }

    public boolean isSubscribed() {
        return this.localDataSource.isSubscribed();
    }

    /**
     * Despite the promo name, the caller is resumed with a list of Address values.
     */
    public Object searchPromo(String keyword, Continuation<? super List<Address>> continuation) {
        return this.remoteDataSource.searchPromo(keyword, continuation);
    }

    /**
     * bookId must be non-null and the status int is stored as given. setMessagesStatus and
     * setMessagesRead take the same id-plus-int shape for messages.
     */
    public void setBookStatus(String bookId, int status) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookStatus(bookId, status);
    }

    /**
     * rating and category are primitive ints and need no check. comment and ratingID are checked
     * in that order, so a null comment throws first even if ratingID is null too, and nothing
     * reaches the store either way.
     */
    public void saveRating(int rating, int category, String comment, String ratingID) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(ratingID, "ratingID");
        this.localDataSource.saveRating(rating, category, comment, ratingID);
    }

    /**
     * Calls the store's getMapState. isMapEnabled is a separate store read.
     */
    public boolean isMapReady() {
        return this.localDataSource.getMapState();
    }

    public Object trackUrl(String bookId, Continuation<? super TrackUrlResponse> continuation) {
        return this.remoteDataSource.trackUrl(bookId, continuation);
    }

    /**
     * Overloaded. This form returns the stored Coupon through the store's getCoupon, while the
     * form taking params is a network call that resumes with a CouponList.
     */
    public Coupon getWalletInfo() {
        return this.localDataSource.getCoupon();
    }

    /**
     * A store read, separate from both isLocalTokenExists and isLoggedInRemote.
     */
    public boolean isLoggedInCached() {
        return this.localDataSource.isLoggedInCached();
    }

    /**
     * from and to go to the network unchecked, in that order; swapping the two arguments swaps the
     * route requested.
     */
    public Object searchRoute(String from, String to, Continuation<? super List<RouteItem>> continuation) {
        return this.remoteDataSource.searchRoute(from, to, continuation);
    }

    public Object updateTipBook(HashMap<String, Object> params, Continuation<? super EtaResult> continuation) {
        return this.remoteDataSource.updateTipBook(params, continuation);
    }

    /**
     * Needs a non-null Book. saveBook and updateBook take a Book under the same check but call
     * differently named store methods.
     */
    public void saveBookDetails(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.saveBookDetails(book);
    }

    /**
     * Resumes with a Gson JsonElement rather than a model class, so the caller walks the tree for
     * the fields it needs.
     */
    public Object getCarPrice(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getCarPrice(params, continuation);
    }

    /**
     * Pages bookings over the network. getBookPage, getBookSummaries, getBookHistory and
     * getBookRange page the local store instead, with the same page and size arguments.
     */
    public Object getListBookings(int page, int size, Continuation<? super List<Book>> continuation) {
        return this.remoteDataSource.getListBookings(page, size, continuation);
    }

    public boolean isFirstLaunch() {
        return this.localDataSource.isFirstLaunch();
    }

    public boolean isRvsEnabled() {
        return this.localDataSource.isRvsEnabled();
    }

    public Object postF5(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.postF5(body, continuation);
    }

    public Object updateTipToServer(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateTipToServer(params, continuation);
    }

    /**
     * Stored as given. consumeRemindNewFleet reads it back through a separately named store
     * method.
     */
    public void setRemindNewFleet(boolean remind) {
        this.localDataSource.setRemindNewFleet(remind);
    }

    /**
     * Resumes with EtaResponse, as getETADelivery does, while getETA resumes with BookEtaResponse.
     */
    public Object getChangeDesEta(HashMap<String, Object> params, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getChangeDesEta(params, continuation);
    }

    /**
     * Network fetch that resumes with the same CardListResponse type that saveCards and
     * saveCardResponse accept.
     */
    public Object getListCard(JSONObject body, Continuation<? super CardListResponse> continuation) {
        return this.remoteDataSource.getListCard(body, continuation);
    }

    public boolean isBookingEnabled() {
        return this.localDataSource.isBookingEnabled();
    }

    public boolean isPushEnabled() {
        return this.localDataSource.isPushEnabled();
    }

    public Object sendMailApp(JSONObject body, Continuation<? super MailResult> continuation) {
        return this.remoteDataSource.sendMailApp(body, continuation);
    }

    /**
     * Only the id is checked; the status int goes to the store unchanged. setMessagesRead takes
     * the same pair but calls a different store method.
     */
    public void setMessagesStatus(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        this.localDataSource.setMessagesStatus(messagesId, status);
    }

    public void saveNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        this.localDataSource.saveNumber(number);
    }

    public Object getClientSecret(HashMap<String, Object> params, Continuation<? super ClientSecretResponse> continuation) {
        return this.remoteDataSource.getClientSecret(params, continuation);
    }

    public CardListResponse getUserCards() {
        return this.localDataSource.getPaymentInfo();
    }

    /**
     * Returns a boxed Double, so unboxing it into a double throws if the store returns null.
     */
    public Double getBalance() {
        return this.localDataSource.getBalance();
    }

    public boolean isAutoRenew() {
        return this.localDataSource.isAutoRenew();
    }

    public Object chat(JSONObject body, Continuation<? super Message> continuation) {
        return this.remoteDataSource.chat(body, continuation);
    }

    /**
     * Both checks run before the store is called. The message id is checked first, matching
     * setMessagesStatus and setMessagesRead, and the store method called is setTranslatedMessage.
     */
    public void saveTranslatedMessage(String messagesId, TranslatedMessage translatedMessage) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        Intrinsics.checkNotNullParameter(translatedMessage, "translatedMessage");
        this.localDataSource.setTranslatedMessage(messagesId, translatedMessage);
    }

    /**
     * All eight strings are checked in parameter order before the single store call, so a null
     * anywhere leaves the stored config untouched. For example, a null clientSecret passes five
     * checks, fails at the sixth, and nothing is written.
     */
    public void saveServerConfig(String newServer, String serverName, String fleetId, String newServerLocation, String clientID, String clientSecret, String report, String server_menu) {
        Intrinsics.checkNotNullParameter(newServer, "newServer");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(clientID, "clientID");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        Intrinsics.checkNotNullParameter(report, "report");
        Intrinsics.checkNotNullParameter(server_menu, "server_menu");
        this.localDataSource.saveServerConfig(newServer, serverName, fleetId, newServerLocation, clientID, clientSecret, report, server_menu);
    }

    /**
     * domain is not null-checked. The DomainConfig the caller is resumed with is the type
     * saveDomainConfig stores.
     */
    public Object getConfigRemote(String domain, Continuation<? super DomainConfig> continuation) {
        return this.remoteDataSource.getConfigRemote(domain, continuation);
    }

    public List<Order> getOrders() {
        return this.localDataSource.getOrders();
    }

    public boolean isDriverMode() {
        return this.localDataSource.isDriverMode();
    }

    public boolean isActive() {
        return this.localDataSource.isActive();
    }

    public Object sendSms(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSms(params, continuation);
    }

    /**
     * saveReferral and saveReferralInfo both take a non-null ReferralDetails, but they call
     * different store methods: saveReferral and setReferralConfig.
     */
    public void saveReferral(ReferralDetails referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        this.localDataSource.saveReferral(referral);
    }

    public void saveReferralInfo(ReferralDetails model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.localDataSource.setReferralConfig(model);
    }

    /**
     * Asked of the network source, not the store, making it the one sign-in query here that does
     * not read local state.
     */
    public boolean isAuthenticated() {
        return this.remoteDataSource.isAuthenticated();
    }

    public Object remindRatingBooking(Continuation<? super RatingReminderResponse> continuation) {
        return this.remoteDataSource.remindRatingBooking(continuation);
    }

    public boolean isGpsEnabled() {
        return this.localDataSource.isGpsEnabled();
    }

    public boolean isSecure() {
        return this.localDataSource.isSecure();
    }

    public void clearRvsSetting() {
        this.localDataSource.clearRvsSetting();
    }

    /**
     * The OkHttp part and body are sent as the caller built them. uploadImageChat and
     * uploadSuperHelperDocument share this signature and also resume with a list of strings, while
     * uploadUserDocument resumes with DocumentUploadResponse.
     */
    public Object uploadDeliveryFile(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadDeliveryFile(part, body, continuation);
    }

    /**
     * query is a CharSequence, so text from an input field can be passed without calling toString.
     * placeType is not checked.
     */
    public Object searchPlaces(CharSequence query, String placeType, Continuation<? super List<PlaceLocation>> continuation) {
        return this.remoteDataSource.searchPlaces(query, placeType, continuation);
    }

    /**
     * Synchronous: unlike the network calls around it, this takes no Continuation and returns a
     * plain boolean straight from the network source.
     */
    public boolean isSocketConnecting() {
        return this.remoteDataSource.isSocketConnecting();
    }

    public Object getListInbox(HashMap<String, Object> params, Continuation<? super InboxResponse> continuation) {
        return this.remoteDataSource.getListInbox(params, continuation);
    }

    public boolean isNotificationEnabled() {
        return this.localDataSource.isNotificationEnabled();
    }

    public boolean isSyncing() {
        return this.localDataSource.isSyncing();
    }

    public Object setCardDefault(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.setCardDefault(body, continuation);
    }

    public Object uploadImageChat(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadImageChat(part, body, continuation);
    }

    public Object subscribe(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.subscribe(body, continuation);
    }

    public Object getContacts(Continuation<? super ContactsResponse> continuation) {
        return this.remoteDataSource.getContacts(continuation);
    }

    public Object getListIntercity(int page, int size, Continuation<? super List<Book>> continuation) {
        return this.remoteDataSource.getListIntercity(page, size, continuation);
    }

    /**
     * Resumes with a Ticket, as getRoutePricing does; this form adds a count argument. routeId and
     * date go out unchecked.
     */
    public Object getRouteDetail(String routeId, int count, String date, Continuation<? super Ticket> continuation) {
        return this.remoteDataSource.getRouteDetail(routeId, count, date, continuation);
    }

    /**
     * Despite the name, this is read from the local store, not from the network source.
     */
    public boolean isLoggedInRemote() {
        return this.localDataSource.isLoggedInRemote();
    }

    public Object submitF4(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.submitF4(body, continuation);
    }

    public Object verifyPhoneNumber(HashMap<String, Object> params, boolean flag, Continuation<? super PaymentResponse> continuation) {
        return this.remoteDataSource.verifyPhoneNumber(params, flag, continuation);
    }

    public Object unSubscribe(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.unSubscribe(body, continuation);
    }

    public Object fetchDetail(String id, Continuation<? super FeeResponse> continuation) {
        return this.remoteDataSource.fetchDetail(id, continuation);
    }

    public Object getListIntercityHistory(HashMap<String, Object> params, Continuation<? super ReceiptList> continuation) {
        return this.remoteDataSource.getListIntercityHistory(params, continuation);
    }

    public Object getRoutePricing(String routeId, String date, Continuation<? super Ticket> continuation) {
        return this.remoteDataSource.getRoutePricing(routeId, date, continuation);
    }

    /**
     * Reads through the store's consumeRemindNewFleet, the partner of setRemindNewFleet.
     */
    public boolean consumeRemindNewFleet() {
        return this.localDataSource.consumeRemindNewFleet();
    }

    public Object skipRate(HashMap<String, Object> params, Continuation<? super ApiResult<Void>> continuation) {
        return this.remoteDataSource.skipRate(params, continuation);
    }

    public Object cancel(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.cancel(body, continuation);
    }

    /**
     * All five strings go out unchecked, in the order fleetId, userId, code, language, platform.
     * getUserParams returns the signed-in user's userId and fleetId in a map.
     */
    public Object getContentShareReferral(String fleetId, String userId, String code, String language, String platform, Continuation<? super ShareReferral> continuation) {
        return this.remoteDataSource.getContentShareReferral(fleetId, userId, code, language, platform, continuation);
    }

    public List<Book> getBookPage(int page, int size) {
        return this.localDataSource.getBookPage(page, size);
    }

    public Object getSosPhoneNumber(JSONObject body, Continuation<? super SosPhoneResponse> continuation) {
        return this.remoteDataSource.getSosPhoneNumber(body, continuation);
    }

    /**
     * Same store call as isSignedIn.
     */
    public boolean isLoggedIn() {
        return this.localDataSource.isLocalTokenExists();
    }

    public Object skipReferral(Continuation<? super ReferralInfo> continuation) {
        return this.remoteDataSource.skipReferral(continuation);
    }

    /**
     * Calls the store's getSelectedCard. hasDefaultCard calls a different store method, so nothing
     * here ties its answer to this result.
     */
    public PaymentCard getDefaultCard(boolean flag) {
        return this.localDataSource.getSelectedCard(flag);
    }

    public String getUserEmail() {
        return this.localDataSource.getUserEmail();
    }

    public List<FrequentAddress> getFavoriteRoutes() {
        return this.localDataSource.getFavoriteRoutes();
    }

    public String getPhoneNumber() {
        return this.localDataSource.getPhoneNumber();
    }

    public boolean isPaymentEnabled() {
        return this.localDataSource.isPaymentEnabled();
    }

    public Object sos(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.sos(body, continuation);
    }

    public Object checkBookStatus(HashMap<String, Object> params, Continuation<? super BookStatus> continuation) {
        return this.remoteDataSource.checkBookStatus(params, continuation);
    }

    public ArrayList<PaymentCard> getCardList(boolean flag) {
        return this.localDataSource.getCardList(flag);
    }

    public Object getListOrderDelivery(int page, int size, Continuation<? super List<Book>> continuation) {
        return this.remoteDataSource.getListOrderDelivery(page, size, continuation);
    }

    public String getDeviceId() {
        return this.localDataSource.getDeviceId();
    }

    public boolean hasReferral() {
        return this.localDataSource.hasReferral();
    }

    public Object switchProvider(JSONObject body, Continuation<? super SwitchProviderResponse> continuation) {
        return this.remoteDataSource.switchProvider(body, continuation);
    }

    /**
     * None of the six arguments is null-checked here, including location and appName; all go to
     * the remote call as given.
     */
    public Object checkFleetCode(String url, String fleetId, String countryCode, Location location, String appName, Continuation<? super ApiResponse<FleetResponse>> continuation) {
        return this.remoteDataSource.checkFleetCode(url, fleetId, countryCode, location, appName, continuation);
    }

    /**
     * Each token and id has its own store getter: getSessionToken, getSessionId, getLocalToken (as
     * getUserToken), getAuthToken and getAuthCode. setToken writes the session token, and
     * setLocalToken and saveLocalToken write through setLocalToken and updateLocalToken.
     */
    public String getSessionToken() {
        return this.localDataSource.getSessionToken();
    }

    public List<Book> getBookHistory(int page, int size) {
        return this.localDataSource.getBookHistory(page, size);
    }

    public String getCorporateId() {
        return this.localDataSource.getCorporateId();
    }

    public boolean isCreditEnabled() {
        return this.localDataSource.isCreditEnabled();
    }

    public Object topup(HashMap<String, Object> params, Continuation<? super WalletResponse> continuation) {
        return this.remoteDataSource.topup(params, continuation);
    }

    public Object checkPromotionCode(JSONObject body, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotionCode(body, continuation);
    }

    public ConfigModels.Option getPaymentOption() {
        return this.localDataSource.getPaymentOption();
    }

    public Object getListOrderHistory(HashMap<String, Object> params, Continuation<? super ReceiptList> continuation) {
        return this.remoteDataSource.getListOrderHistory(params, continuation);
    }

    public String getRegion() {
        return this.localDataSource.getRegion();
    }

    public boolean isCashEnabled() {
        return this.localDataSource.isCashEnabled();
    }

    /**
     * Takes the same params map and resumes with the same WalletResponse as topup; only the
     * network method called differs.
     */
    public Object topupByWallet(HashMap<String, Object> params, Continuation<? super WalletResponse> continuation) {
        return this.remoteDataSource.topupByWallet(params, continuation);
    }

    public Object checkReferralCode(HashMap<String, Object> params, Continuation<? super ReferralInfo> continuation) {
        return this.remoteDataSource.checkReferralCode(params, continuation);
    }

    /**
     * getUserParams takes the user id from here, not from the stored User object.
     */
    public String getUserId() {
        return this.localDataSource.getUserId();
    }

    public Object getListOutstandingReceipt(HashMap<String, Object> params, Continuation<? super PaymentPendingModels> continuation) {
        return this.remoteDataSource.getListOutstandingReceipt(params, continuation);
    }

    public ArrayList<Trip> getRecentBooks() {
        return this.localDataSource.getRecentBooks();
    }

    public boolean isSurveyEnabled() {
        return this.localDataSource.isSurveyEnabled();
    }

    public Object trackNotify(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.trackNotify(params, continuation);
    }

    public Object checkUnionpayCard(HashMap<String, Object> params, Continuation<? super UnionCheckResponse> continuation) {
        return this.remoteDataSource.checkUnionpayCard(params, continuation);
    }

    public Object getDriverInfo(JSONObject body, Continuation<? super DriverInfo> continuation) {
        return this.remoteDataSource.getDriverInfo(body, continuation);
    }

    public List<PaymentMethod> getTripOptions() {
        return this.localDataSource.getTripOptions();
    }

    public Object getShortLinkShare(HashMap<String, Object> params, Continuation<? super ShortLink> continuation) {
        return this.remoteDataSource.getShortLinkShare(params, continuation);
    }

    /**
     * Calls the store's isPromoCodeEnabled.
     */
    public boolean isPromoEnabled() {
        return this.localDataSource.isPromoCodeEnabled();
    }

    /**
     * The translation URL comes from the caller as translateURL. isTranslationEnabled only tests
     * the user's stored URL and does not call this method.
     */
    public Object translate(String to, String input, String translateURL, String fleetId, String userId, Continuation<? super TranslationResponse> continuation) {
        return this.remoteDataSource.translate(to, input, translateURL, fleetId, userId, continuation);
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        this.localDataSource.setLocationEnabled(enabled);
    }

    public void clearBooks() {
        this.localDataSource.clearBooks();
    }

    /**
     * Resumes with BookEtaResponse, whereas getETADelivery and getChangeDesEta resume with
     * EtaResponse.
     */
    public Object getETA(HashMap<String, Object> params, Continuation<? super BookEtaResponse> continuation) {
        return this.remoteDataSource.getETA(params, continuation);
    }

    public Object requestBooking(JSONObject body, Continuation<? super BookStatus> continuation) {
        return this.remoteDataSource.requestBooking(body, continuation);
    }

    public Object getListReceipt(HashMap<String, Object> params, Continuation<? super ReceiptList> continuation) {
        return this.remoteDataSource.getListReceipt(params, continuation);
    }

    public boolean isReferralEnabled() {
        return this.localDataSource.isReferralEnabled();
    }

    public boolean isAnalyticsEnabled() {
        return this.localDataSource.isAnalyticsEnabled();
    }

    public Object unlinkSocial(HashMap<String, Object> params, Continuation<? super SocialLinkResponse> continuation) {
        return this.remoteDataSource.unlinkSocial(params, continuation);
    }

    /**
     * bookID must be non-null. Only the store is told; no network request is made and nothing is
     * posted to the bus from here.
     */
    @Override
    public void onBookCancelled(String bookID) {
        Intrinsics.checkNotNullParameter(bookID, "bookID");
        this.localDataSource.onBookCancelled(bookID);
    }

    public void clearMessages() {
        this.localDataSource.clearMessages();
    }

    public Object getETADelivery(HashMap<String, Object> params, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getETADelivery(params, continuation);
    }

    public List<Book> getBookRange(int page, int size) {
        return this.localDataSource.getBookRange(page, size);
    }

    /**
     * Calls the store's hasActiveBooks.
     */
    public boolean isTripActive() {
        return this.localDataSource.hasActiveBooks();
    }

    public boolean shouldShowToolTip() {
        return this.localDataSource.shouldShowToolTip();
    }

    /**
     * Writes a ConfigModels.Booking unchecked. getBookingPolicy returns the same type through its
     * own store getter.
     */
    public void setBookingSetting(ConfigModels.Booking booking) {
        this.localDataSource.setBookingSetting(booking);
    }

    @Override
    public void setBookFlag(String bookId, boolean flag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookFlag(bookId, flag);
    }

    public void clearBookCache() {
        this.localDataSource.clearBookCache();
    }

    /**
     * Calls the store's getLocalToken, not getSessionToken.
     */
    public String getUserToken() {
        return this.localDataSource.getLocalToken();
    }

    public Object getLoadBalancer(JSONObject body, Continuation<? super LoadBalancer> continuation) {
        return this.remoteDataSource.getLoadBalancer(body, continuation);
    }

    public ArrayList<User.Trip> getFrequentTrips() {
        return this.localDataSource.getFrequentTrips();
    }

    public boolean isOfflineMode() {
        return this.localDataSource.isOfflineMode();
    }

    /**
     * bookId and the BookEta must be non-null. index is forwarded with no bounds check here.
     */
    public void setBookEta(String bookId, int index, BookEta bookETA) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookETA, "bookETA");
        this.localDataSource.setBookEta(bookId, index, bookETA);
    }

    @Override
    public User getUserInfo() {
        return this.localDataSource.getUserInfo();
    }

    /** The signed-in user's "userId" and "fleetId" (null when unknown), as the chat's queries name them. */
    public Map<String, String> getUserParams() {
        // The User is read once and reused, so fleetId comes from a single read. userId, though,
        // comes from a separate store read through getUserId.
        User user = getUserInfo();
        // A fresh HashMap each call, which accepts null values. With no stored user the result is
        // userId mapped to the stored id and fleetId mapped to null; the caller may change the map
        // freely without touching stored data.
        Map<String, String> params = new HashMap<>();
        params.put("userId", getUserId());
        // A null user yields a null fleetId here instead of a NullPointerException.
        params.put("fleetId", user == null ? null : user.getFleetId());
        return params;
    }

    /** The chat offers translation when the user's fleet gave a translation URL. */
    public boolean isTranslationEnabled() {
        User user = getUserInfo();
        // The checks short-circuit in order: no user, then a null URL, then a URL of length zero
        // each give false. Only a stored user with a non-empty translation URL enables
        // translation.
        return user != null && user.getTranslationURL() != null && !user.getTranslationURL().isEmpty();
    }

    public void clearRatings() {
        this.localDataSource.clearRatings();
    }

    public ConfigModels.QuestsConfig getQuests() {
        return this.localDataSource.getQuests();
    }

    public int getSavedVersion() {
        return this.localDataSource.getSavedVersion();
    }

    /**
     * Calls the store's getPriceSettings and returns ConfigModels.Price. getPricingInfo returns
     * ConfigModels.Pricing through another store getter.
     */
    public ConfigModels.Price getPriceSettings() {
        return this.localDataSource.getPriceSettings();
    }

    public boolean isVoucherEnabled() {
        return this.localDataSource.isVoucherEnabled();
    }

    public void setPaymentEnabled(boolean enabled) {
        this.localDataSource.setPaymentEnabled(enabled);
    }

    @Override
    public void clearSession() {
        this.localDataSource.clearSession();
    }

    /**
     * context must be non-null and is passed to the store. The other clear and reset methods take
     * no Context.
     */
    public void resetAll(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.localDataSource.resetAll(context);
    }

    public Object getFaceMaskAuthSetting(HashMap<String, Object> params, Continuation<? super ConfigModels.Setting> continuation) {
        return this.remoteDataSource.getFaceMaskAuthSetting(params, continuation);
    }

    public boolean isLoyaltyEnabled() {
        return this.localDataSource.isLoyaltyEnabled();
    }

    public FleetSession getFleetSession() {
        return this.localDataSource.getFleetSession();
    }

    public boolean isMapEnabled() {
        return this.localDataSource.isMapEnabled();
    }

    public Object updateContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateContact(params, continuation);
    }

    /**
     * Takes the whole Book and checks it, whereas getBookById passes a null id through unchecked.
     */
    @Override
    public void deleteBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.deleteBook(book);
    }

    public void clearPaymentData() {
        this.localDataSource.clearPaymentData();
    }

    public ConfigModels.Setting getPaymentSetting() {
        return this.localDataSource.getPaymentSetting();
    }

    /**
     * Overloaded. This form asks the network and resumes with a plain Object, while the
     * no-argument getTokenMapProvider returns the String held in the store.
     */
    public Object getTokenMapProvider(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.getTokenMapProvider(body, continuation);
    }

    /**
     * getSavedTokens and getSavedTokensList both return String arrays but call different store
     * methods.
     */
    public String[] getSavedTokens() {
        return this.localDataSource.getSavedTokens();
    }

    public boolean isRatingEnabled() {
        return this.localDataSource.isRatingEnabled();
    }

    /**
     * corporateID must be non-null and index is not range-checked. getCorporateId takes no index.
     */
    public void setCorporateId(String corporateID, int index) {
        Intrinsics.checkNotNullParameter(corporateID, "corporateID");
        this.localDataSource.setCorporateId(corporateID, index);
    }

    @Override
    public boolean isSynced() {
        return this.localDataSource.isSynced();
    }

    /**
     * Rejects a null server before the network source sees it. login calls this with
     * getServerUrl(), so if the store returns null there, login throws here and no request is
     * sent.
     */
    public void initServer(String server) {
        Intrinsics.checkNotNullParameter(server, "server");
        this.remoteDataSource.initServer(server);
    }

    public String getRegionName() {
        return this.localDataSource.getRegionName();
    }

    public boolean isFleetActive() {
        return this.localDataSource.isFleetActive();
    }

    public String getUserName() {
        return this.localDataSource.getNickname();
    }

    public boolean isInvoiceEnabled() {
        return this.localDataSource.isInvoiceEnabled();
    }

    /**
     * Resumes with a CreditToken, as createCreditToken does; deleteListCreditToken resumes with
     * DeleteCardsResponse.
     */
    public Object updateCreditToken(JSONObject body, Continuation<? super CreditToken> continuation) {
        return this.remoteDataSource.updateCreditToken(body, continuation);
    }

    @Override
    public void updateBookMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.updateBookMessage(model, bookId);
    }

    public Object createCreditToken(JSONObject body, Continuation<? super CreditToken> continuation) {
        return this.remoteDataSource.createCreditToken(body, continuation);
    }

    public String getSessionId() {
        return this.localDataSource.getSessionId();
    }

    /**
     * Calls the store's getFareModel. The no-argument getFleetInfo also returns ConfigModels.Fare,
     * but through the store's getFleetInfo.
     */
    public ConfigModels.Fare getFareSettings() {
        return this.localDataSource.getFareModel();
    }

    public Object getTicketDetailFromServer(HashMap<String, Object> params, Continuation<? super TicketDetailResponse> continuation) {
        return this.remoteDataSource.getTicketDetailFromServer(params, continuation);
    }

    /**
     * Calls the same store method as hasDefaultCard.
     */
    public boolean hasPrimaryCard() {
        return this.localDataSource.hasDefaultCard();
    }

    /**
     * Both setLocalToken and saveLocalToken reject a null token, but they call different store
     * methods: setLocalToken here and updateLocalToken there.
     */
    public void setLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        this.localDataSource.setLocalToken(localToken);
    }

    @Override
    public void setBookVisible(String bookId, boolean visible) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookVisible(bookId, visible);
    }

    public Object deleteListCreditToken(JSONObject body, Continuation<? super DeleteCardsResponse> continuation) {
        return this.remoteDataSource.deleteListCreditToken(body, continuation);
    }

    public String getTokenMapProvider() {
        return this.localDataSource.getTokenMapProvider();
    }

    public ArrayList<String> getRecentSearches() {
        return this.localDataSource.getRecentSearches();
    }

    /**
     * Boxed Integer: unboxing it into an int throws if the store returns null.
     */
    public Integer getLastSync() {
        return this.localDataSource.getLastSync();
    }

    public boolean isCardSaved() {
        return this.localDataSource.isCardSaved();
    }

    public void saveLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        this.localDataSource.updateLocalToken(localToken);
    }

    @Override
    public void setBookProgress(String bookId, int progress) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookProgress(bookId, progress);
    }

    /**
     * Only the card is null-checked; token is passed to the store as given, null included.
     */
    public void saveCreditCard(PaymentCard creditCard, String token) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        this.localDataSource.saveCreditCard(creditCard, token);
    }

    /**
     * Overloaded with the no-argument getFleetInfo. This one is a network call resuming with
     * DestinationEvent, while the other reads a ConfigModels.Fare from the store.
     */
    public Object getFleetInfo(JSONObject body, Continuation<? super DestinationEvent> continuation) {
        return this.remoteDataSource.getFleetInfo(body, continuation);
    }

    public long getLastUpdateTime() {
        return this.localDataSource.getLastUpdateTime();
    }

    public int getUserCount() {
        return this.localDataSource.getUserCount();
    }

    public boolean isSubscriptionEnabled() {
        return this.localDataSource.isSubscriptionEnabled();
    }

    /**
     * Both the id and the Place must be non-null. setBookLocations takes a list of Places under
     * the same two checks.
     */
    public void setBookDestination(String bookId, Place destination) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(destination, "destination");
        this.localDataSource.setBookDestination(bookId, destination);
    }

    /**
     * Checks bookId, unlike getBookById. saveReceipt stores the same BookingAddress type, and
     * deleteReceipt takes a booking id.
     */
    @Override
    public BookingAddress getBookReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBookReceipt(bookId);
    }

    public Object deleteListInbox(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.deleteListInbox(body, continuation);
    }

    public String getServerUrl() {
        return this.localDataSource.getServerUrl();
    }

    public Object getMenu(String id, String currencyISO, Continuation<? super MenuResponse> continuation) {
        return this.remoteDataSource.getMenu(id, currencyISO, continuation);
    }

    public ActiveRide getTripSummary() {
        return this.localDataSource.getTripSummary();
    }

    public boolean isOptedOut() {
        return this.localDataSource.isOptedOut();
    }

    public Object updateDestinationPsg(JSONObject body, Continuation<? super DestinationEvent> continuation) {
        return this.remoteDataSource.updateDestinationPsg(body, continuation);
    }

    /**
     * bookId is not null-checked here, so a null id reaches the store.
     */
    @Override
    public Book getBookById(String bookId) {
        return this.localDataSource.getBookById(bookId);
    }

    public void clearFleetData() {
        this.localDataSource.clearFleetData();
    }

    public String getLanguageCode() {
        return this.localDataSource.getLanguageCode();
    }

    public Object getMenuDetail(HashMap<String, Object> params, Continuation<? super MenuDetail> continuation) {
        return this.remoteDataSource.getMenuDetail(params, continuation);
    }

    public String getFleetRegion() {
        return this.localDataSource.getFleetRegion();
    }

    public Object linkToSocial(HashMap<String, Object> params, Continuation<? super SocialLinkResponse> continuation) {
        return this.remoteDataSource.linkToSocial(params, continuation);
    }

    public Object updateDeviceToken(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.updateDeviceToken(body, continuation);
    }

    @Override
    public ConfigModels.RideSession getRideSession() {
        return this.localDataSource.getRideSession();
    }

    public void deleteReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.deleteReceipt(bookId);
    }

    public String getCountryCode() {
        return this.localDataSource.getCountryCode();
    }

    public Object getMenuFeed(String menuId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getMenuFeed(menuId, currencyISO, continuation);
    }

    public Object getTrackingDrv(JSONObject body, Continuation<? super TrackingResponse> continuation) {
        return this.remoteDataSource.getTrackingDrv(body, continuation);
    }

    public Object listPromos(Continuation<? super PromoListResponse> continuation) {
        return this.remoteDataSource.listPromos(continuation);
    }

    public void setBookLocations(String bookId, List<Place> locations) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.localDataSource.setBookLocations(bookId, locations);
    }

    @Override
    public void saveReceipt(BookingAddress receipt) {
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        this.localDataSource.saveReceipt(receipt);
    }

    public void saveHomeAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        this.localDataSource.saveHomeAddress(address);
    }

    /**
     * getFavoriteServers, getSavedServers and getRecentServers each return a String array, each
     * through its own store getter.
     */
    public String[] getFavoriteServers() {
        return this.localDataSource.getFavoriteServers();
    }

    public TripDetails.Option getPaymentLanguage() {
        return this.localDataSource.getPaymentLanguage();
    }

    public Object getTransactionHistory(HashMap<String, Object> params, Continuation<? super TransactionHistory> continuation) {
        return this.remoteDataSource.getTransactionHistory(params, continuation);
    }

    /**
     * Fetches a booking's messages over the network. getBookMessages reads the messages held in
     * the store for a booking id.
     */
    public Object loadMessage(String bookId, Continuation<? super List<Message>> continuation) {
        return this.remoteDataSource.loadMessage(bookId, continuation);
    }

    public Object updateExtraDestinationPsg(JSONObject body, Continuation<? super DestinationEvent> continuation) {
        return this.remoteDataSource.updateExtraDestinationPsg(body, continuation);
    }

    public Object updateIntercityBooking(JSONObject body, Continuation<? super BookInfoResponse> continuation) {
        return this.remoteDataSource.updateIntercityBooking(body, continuation);
    }

    @Override
    public void setBookRead(String bookId, boolean read) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookRead(bookId, read);
    }

    public void clearPaymentMethods() {
        this.localDataSource.clearPaymentMethods();
    }

    public ConfigModels.Fare getFleetInfo() {
        return this.localDataSource.getFleetInfo();
    }

    /**
     * merchantId is typed Object and is forwarded without checks. currencyISO is not null-checked either.
     */
    public Object getMerchantDetail(Object merchantId, String currencyISO, Continuation<Object> continuation) {
        return this.remoteDataSource.getMerchantDetail(merchantId, currencyISO, continuation);
    }

    public User.Preferences getSettingsCategory() {
        return this.localDataSource.getSettingsCategory();
    }

    public Object sendLogLevel(String fleetId, Continuation<? super LevelConfig> continuation) {
        return this.remoteDataSource.sendLogLevel(fleetId, continuation);
    }

    /**
     * Writes through the store's setPaymentSetting, whose getter getPaymentSetting calls.
     * getPaymentSettings, with the plural name, is another store getter and returns
     * ConfigModels.Payment.
     */
    public void setSetting(ConfigModels.Setting setting) {
        Intrinsics.checkNotNullParameter(setting, "setting");
        this.localDataSource.setPaymentSetting(setting);
    }

    @Override
    public void saveBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.saveBook(book);
    }

    /**
     * Resets only the network source's session; clearSession resets the store's. Neither calls the
     * other, so a caller wanting both must call both.
     */
    public void clearRemoteSession() {
        this.remoteDataSource.clearSession();
    }

    public boolean isTermsAccepted() {
        return this.localDataSource.isTermsAccepted();
    }

    public Object getMerchants(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.getMerchants(params, continuation);
    }

    public ConfigModels.RouteConfig getRouteConfig() {
        return this.localDataSource.getRouteConfig();
    }

    /**
     * queries must be non-null, but callback is not checked and goes into SessionKeeper as given.
     */
    public void login(JSONObject queries, RequestCallbacks.Listener callback) {
        Intrinsics.checkNotNullParameter(queries, "queries");
        // Point the remote source at the stored server before logging in.
        initServer(getServerUrl());
        // Builds a new SessionKeeper for each login, giving it this repository, the bus and the
        // same queries along with the callback. The bus field is read here, at call time, after
        // field injection has set it.
        this.remoteDataSource.login(queries, new SessionKeeper(this, bus, queries, callback));
    }

    public void setFleetId(String fleetId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        this.localDataSource.setFleetId(fleetId);
    }

    @Override
    public String getServerName() {
        return this.localDataSource.getServerName();
    }

    /**
     * Needs a non-null card. isCreditCardValid takes a card the same way and asks the store's
     * hasCreditCard.
     */
    public void removeCreditCard(PaymentCard creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        this.localDataSource.removeCreditCard(creditCard);
    }

    public ConfigModels.Payment getPaymentSettings() {
        return this.localDataSource.getPaymentSettings();
    }

    /**
     * bookId must be non-null. The list comes from the store, not from loadMessage, the network
     * call for a booking's messages.
     */
    public ArrayList<Message> getBookMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBookMessages(bookId);
    }

    public Object getTravelerInfo(Continuation<? super TravelerInfo> continuation) {
        return this.remoteDataSource.getTravelerInfo(continuation);
    }

    /**
     * Network call only. The store's session, user info and other local data are cleared by
     * separate methods, such as clearSession, clearUserInfo and clearAllData, which this does not
     * call.
     */
    public Object logout(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.logout(body, continuation);
    }

    public void setFleetLanguage(String language) {
        this.localDataSource.setFleetLanguage(language);
    }

    /**
     * Stored as given; isOfflineMode reads through a store method of its own name.
     */
    @Override
    public void setOnlineMode(boolean online) {
        this.localDataSource.setOnlineMode(online);
    }

    public Object editPlace(HashMap<String, Object> params, Continuation<? super ResultWrapper> continuation) {
        return this.remoteDataSource.editPlace(params, continuation);
    }

    public String[] getSavedServers() {
        return this.localDataSource.getSavedServers();
    }

    public ConfigModels.Type getPaymentType() {
        return this.localDataSource.getPaymentType();
    }

    public String getCountryName() {
        return this.localDataSource.getCountryName();
    }

    public Object sendRequest(JSONObject body, Continuation<? super RequestResult> continuation) {
        return this.remoteDataSource.sendRequest(body, continuation);
    }

    public Object uploadSuperHelperDocument(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadSuperHelperDocument(part, body, continuation);
    }

    public void saveAddressSetting(ConfigModels.Address addressSetting) {
        this.localDataSource.setAddressSetting(addressSetting);
    }

    public Object editReferralCode(HashMap<String, Object> params, Continuation<? super EditReferralResponse> continuation) {
        return this.remoteDataSource.editReferralCode(params, continuation);
    }

    public String getAuthToken() {
        return this.localDataSource.getAuthToken();
    }

    public Object getNumberOfCompletedBookings(Continuation<? super Receipt> continuation) {
        return this.remoteDataSource.getNumberOfCompletedBookings(continuation);
    }

    public Object referUser(JSONObject body, Continuation<? super ReferUserResponse> continuation) {
        return this.remoteDataSource.referUser(body, continuation);
    }

    public Object getOtherApps(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.getOtherApps(params, continuation);
    }

    public Object editPaxBooking(JSONObject body, Continuation<? super BookInfoResponse> continuation) {
        return this.remoteDataSource.editPaxBooking(body, continuation);
    }

    public Object checkCompanyAvailable(HashMap<String, Object> params, Continuation<? super BookingInfo> continuation) {
        return this.remoteDataSource.checkCompanyAvailable(params, continuation);
    }

    public Object changePaymentMethod(JSONObject body, Continuation<? super ApiResult<Void>> continuation) {
        return this.remoteDataSource.changePaymentMethod(body, continuation);
    }

    public int getCardCount() {
        return this.localDataSource.getCardCount();
    }

    public boolean isPendingSync() {
        return this.localDataSource.isPendingSync();
    }

    public HashMap<String, String> getUserAttributes() {
        return this.localDataSource.getUserAttributes();
    }

    public Object payOutStandingReceipt(HashMap<String, Object> params, Continuation<? super PayOutstandingResponse> continuation) {
        return this.remoteDataSource.payOutStandingReceipt(params, continuation);
    }

    /**
     * Unlike the other network calls here, this one takes a server string as an extra argument,
     * forwarded unchecked with params.
     */
    public Object updateKeyReferralEdited(HashMap<String, Object> params, String server, Continuation<? super ReferralDetails> continuation) {
        return this.remoteDataSource.updateKeyReferralEdited(params, server, continuation);
    }

    public void saveDomainConfig(DomainConfig config) {
        this.localDataSource.saveDomainConfig(config);
    }

    /**
     * Needs a non-null id; the answer comes from the store's isBookDownloaded.
     */
    public boolean isBookDownloaded(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.isBookDownloaded(bookId);
    }

    public String[] getRecentServers() {
        return this.localDataSource.getRecentServers();
    }

    public CurrencyInfo getCurrency() {
        return this.localDataSource.getCurrency();
    }

    public String getFleetCodeCache() {
        return this.localDataSource.getFleetCodeCache();
    }

    public Object pushLanguage(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.pushLanguage(params, continuation);
    }

    /**
     * Same id-plus-int shape as setMessagesStatus, but a different store method. Neither checks
     * the int.
     */
    public void setMessagesRead(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        this.localDataSource.setMessagesRead(messagesId, status);
    }

    public Object addContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.addContact(params, continuation);
    }

    public Object getGeoLocations(HashMap<String, Object> params, Continuation<? super QuoteData> continuation) {
        return this.remoteDataSource.getGeoLocations(params, continuation);
    }

    public Object getPaxGroups(Continuation<? super List<PaxGroup>> continuation) {
        return this.remoteDataSource.getPaxGroups(continuation);
    }

    public User.RefereeInfo getRefereeInfo() {
        return this.localDataSource.getRefereeInfo();
    }

    public ReferralDetails getReferralDetails() {
        return this.localDataSource.getReferralDetails();
    }

    public Object rating(HashMap<String, Object> params, Continuation<? super RatingResponse> continuation) {
        return this.remoteDataSource.rating(params, continuation);
    }

    public Object uploadUserDocument(MultipartBody.Part part, RequestBody body, Continuation<? super DocumentUploadResponse> continuation) {
        return this.remoteDataSource.uploadUserDocument(part, body, continuation);
    }

    /**
     * Calls the store's hasCreditCard after rejecting a null card.
     */
    public boolean isCreditCardValid(PaymentCard creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        return this.localDataSource.hasCreditCard(creditCard);
    }

    public ConfigModels.Address getAddressSetting() {
        return this.localDataSource.getAddressSetting();
    }

    /**
     * Calls the store's isProfileComplete.
     */
    public boolean isRegistered() {
        return this.localDataSource.isProfileComplete();
    }

    public RegionSettings getRegionSettings() {
        return this.localDataSource.getRegionSettings();
    }

    public Object getValueDefault(String fleetId, Continuation<? super SettingResponse> continuation) {
        return this.remoteDataSource.getValueDefault(fleetId, continuation);
    }

    public Object readInbox(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.readInbox(body, continuation);
    }

    public Object editNoteBooking(JSONObject body, Continuation<? super NoteEvent> continuation) {
        return this.remoteDataSource.editNoteBooking(body, continuation);
    }

    public void saveCardResponse(CardListResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        this.localDataSource.saveCardResponse(response);
    }

    public Object getAboutContent(HashMap<String, Object> params, Continuation<? super AboutContentResponse> continuation) {
        return this.remoteDataSource.getAboutContent(params, continuation);
    }

    public String getSupportMessage() {
        return this.localDataSource.getSupportMessage();
    }

    /**
     * pType must be non-null and is passed to the store unchanged.
     */
    public PaymentMethod getPaymentMethod(String pType) {
        Intrinsics.checkNotNullParameter(pType, "pType");
        return this.localDataSource.getPaymentMethod(pType);
    }

    public List<Place> getFrequentAddresses() {
        return this.localDataSource.getFrequentAddresses();
    }

    public Object redeemPoint(HashMap<String, Object> params, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.redeemPoint(params, continuation);
    }

    /**
     * Stored through the store's saveBookingNote, keyed by the booking id. getBookingNote takes no
     * id and reads a single store value.
     */
    public void setBookNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        this.localDataSource.saveBookingNote(bookId, note);
    }

    /**
     * Writes the session token through the store's setSessionToken, whose getter getSessionToken
     * calls. A null value throws before the store is called.
     */
    public void setToken(String c) {
        Intrinsics.checkNotNullParameter(c, "c");
        this.localDataSource.setSessionToken(c);
    }

    public ConfigModels.Booking getBookingPolicy() {
        return this.localDataSource.getBookingPolicy();
    }

    public boolean isLocationSynced() {
        return this.localDataSource.isLocationSynced();
    }

    public String[] getSavedTokensList() {
        return this.localDataSource.getSavedTokensList();
    }

    public Object getWalletInfo(HashMap<String, Object> params, Continuation<? super CouponList> continuation) {
        return this.remoteDataSource.getWalletInfo(params, continuation);
    }

    /**
     * Takes no Continuation and returns nothing, so nothing here tells the caller whether the
     * refresh succeeded. queries must be non-null.
     */
    public void refreshToken(HashMap<String, Object> queries) {
        Intrinsics.checkNotNullParameter(queries, "queries");
        this.remoteDataSource.refreshToken(queries);
    }

    public void updateUserInfo(User userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.localDataSource.updateUserInfo(userInfo);
    }

    public void setNotificationLevel(int level) {
        this.localDataSource.setNotificationLevel(level);
    }

    public Object getAirlineFlightSchedules(JSONObject body, Continuation<? super FlightResponse> continuation) {
        return this.remoteDataSource.getAirlineFlightSchedules(body, continuation);
    }

    public String getBookingNote() {
        return this.localDataSource.getBookingNote();
    }

    public Object getPlaces(HashMap<String, Object> params, Continuation<? super PlacesResponse> continuation) {
        return this.remoteDataSource.getPlaces(params, continuation);
    }

    /**
     * Same store call as getWalletSetting below.
     */
    public ConfigModels.Wallet getWalletCards() {
        return this.localDataSource.getWalletSetting();
    }

    public Object registerTraveler(HashMap<String, Object> params, Continuation<? super TravelerInfo> continuation) {
        return this.remoteDataSource.registerTraveler(params, continuation);
    }

    /**
     * Only bookId is checked: name and phone may be null, and index is not range-checked.
     */
    public void setBookDetails(String bookId, int index, String name, String phone) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookDetails(bookId, index, name, phone);
    }

    @Override
    public void setRvsEnabled(boolean enabled) {
        this.localDataSource.setRvsEnabled(enabled);
    }

    @Override
    public boolean isTrackingEnabled() {
        return this.localDataSource.isTrackingEnabled();
    }

    @Override
    public ConfigModels.Wallet getWalletSetting() {
        return this.localDataSource.getWalletSetting();
    }

    @Override
    public void updateBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.updateBook(book);
    }

    @Override
    public String getDeviceName() {
        return this.localDataSource.getDeviceName();
    }

    @Override
    public void setFleetUpdated(boolean updated) {
        this.localDataSource.setFleetUpdated(updated);
    }

    // Start and sign-in: what the launcher and sign-in view models read.

    /** The phone and its country (as JSON) that saveLoginPhone kept; each null when none was kept. */
    public String[] getSavedPhone() {
        // A new two-element array each call: index 0 holds getPhoneNumber() and index 1 holds
        // getCountryCodeValue(). The two are read separately, and the array never has any other
        // length.
        return new String[]{getPhoneNumber(), getCountryCodeValue()};
    }

    /**
     * Stored as given. isNotificationEnabled reads through its own store method, and
     * setNotificationLevel stores a separate int.
     */
    public void setNotificationsEnabled(boolean enabled) {
        this.localDataSource.setNotificationsEnabled(enabled);
    }
}
