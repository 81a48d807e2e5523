package unnamed

import android.location.Location
import com.google.gson.JsonElement
import java.util.HashMap
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/*
 * AppRepository's remote calls as Kotlin suspend functions. The Java class declares each in compiled
 * form (the Continuation last); Kotlin calls without it reach these, which pass the caller's
 * continuation through untouched.
 */

suspend fun AppRepository.removeContact(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { removeContact(params, it) }
suspend fun AppRepository.getHomeComponent(fleetId: String, language: String): HashMap<String, Any> = suspendCoroutineUninterceptedOrReturn { getHomeComponent(fleetId, language, it) }
suspend fun AppRepository.editProfile(body: JSONObject): CardInfo? = suspendCoroutineUninterceptedOrReturn { editProfile(body, it) }
suspend fun AppRepository.getHomeMerchants(params: HashMap<String, Any>): HashMap<String, Any> = suspendCoroutineUninterceptedOrReturn { getHomeMerchants(params, it) }
suspend fun AppRepository.getPointHistory(page: Int, size: Int, type: String): PointHistory = suspendCoroutineUninterceptedOrReturn { getPointHistory(page, size, type, it) }
suspend fun AppRepository.removeCorporateInfo(params: HashMap<String, Any>): ApiResult<Void> = suspendCoroutineUninterceptedOrReturn { removeCorporateInfo(params, it) }
suspend fun AppRepository.getPointInfo(): PointInfo = suspendCoroutineUninterceptedOrReturn { getPointInfo(it) }
suspend fun AppRepository.removePlace(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { removePlace(params, it) }
suspend fun AppRepository.getAttributes(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { getAttributes(params, it) }
suspend fun AppRepository.getInboxDetail(inboxId: String): InboxDetail = suspendCoroutineUninterceptedOrReturn { getInboxDetail(inboxId, it) }
suspend fun AppRepository.getPointList(): PointList = suspendCoroutineUninterceptedOrReturn { getPointList(it) }
suspend fun AppRepository.fetchWithMode(body: JSONObject, flag: Boolean): OrderResponse = suspendCoroutineUninterceptedOrReturn { fetchWithMode(body, flag, it) }
suspend fun AppRepository.getBanners(params: HashMap<String, Any>): List<DriverList>? = suspendCoroutineUninterceptedOrReturn { getBanners(params, it) }
suspend fun AppRepository.getInboxUnRead(params: HashMap<String, Any>): TicketResponse = suspendCoroutineUninterceptedOrReturn { getInboxUnRead(params, it) }
suspend fun AppRepository.checkBonusTopUp(params: HashMap<String, Any>): BonusTopUpResponse? = suspendCoroutineUninterceptedOrReturn { checkBonusTopUp(params, it) }
suspend fun AppRepository.retryDispatch(body: JSONObject): ReviewResponse = suspendCoroutineUninterceptedOrReturn { retryDispatch(body, it) }
suspend fun AppRepository.updateShareLocation(body: JSONObject): ShareResponse? = suspendCoroutineUninterceptedOrReturn { updateShareLocation(body, it) }
suspend fun AppRepository.addPlace(params: HashMap<String, Any>): ResultWrapper = suspendCoroutineUninterceptedOrReturn { addPlace(params, it) }
suspend fun AppRepository.getIntercityZoneName(zoneId: String): Promotion = suspendCoroutineUninterceptedOrReturn { getIntercityZoneName(zoneId, it) }
suspend fun AppRepository.checkPromotion(body: JSONObject): PromoResponse = suspendCoroutineUninterceptedOrReturn { checkPromotion(body, it) }
suspend fun AppRepository.checkPromotionAlt(body: JSONObject): PromoResponse = suspendCoroutineUninterceptedOrReturn { checkPromotionAlt(body, it) }
suspend fun AppRepository.getCancelAmount(body: JSONObject): TicketResponseSummary? = suspendCoroutineUninterceptedOrReturn { getCancelAmount(body, it) }
suspend fun AppRepository.getReferralHistory(params: HashMap<String, Any>): OfferInfo = suspendCoroutineUninterceptedOrReturn { getReferralHistory(params, it) }
suspend fun AppRepository.searchPromo(keyword: String): List<Address> = suspendCoroutineUninterceptedOrReturn { searchPromo(keyword, it) }
suspend fun AppRepository.trackUrl(url: String): ReferralResponse = suspendCoroutineUninterceptedOrReturn { trackUrl(url, it) }
suspend fun AppRepository.searchRoute(from: String, to: String): List<RouteItem> = suspendCoroutineUninterceptedOrReturn { searchRoute(from, to, it) }
suspend fun AppRepository.updateTipBook(params: HashMap<String, Any>): EtaResult = suspendCoroutineUninterceptedOrReturn { updateTipBook(params, it) }
suspend fun AppRepository.getCarPrice(params: HashMap<String, Any>): JsonElement = suspendCoroutineUninterceptedOrReturn { getCarPrice(params, it) }
suspend fun AppRepository.getListBookings(page: Int, size: Int): List<Book> = suspendCoroutineUninterceptedOrReturn { getListBookings(page, size, it) }
suspend fun AppRepository.postF5(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { postF5(body, it) }
suspend fun AppRepository.updateTipToServer(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { updateTipToServer(params, it) }
suspend fun AppRepository.getChangeDesEta(params: HashMap<String, Any>): EtaResponse2? = suspendCoroutineUninterceptedOrReturn { getChangeDesEta(params, it) }
suspend fun AppRepository.getListCard(body: JSONObject): CardListResponse = suspendCoroutineUninterceptedOrReturn { getListCard(body, it) }
suspend fun AppRepository.sendMailApp(body: JSONObject): MailResult = suspendCoroutineUninterceptedOrReturn { sendMailApp(body, it) }
suspend fun AppRepository.getClientSecret(params: HashMap<String, Any>): ClientSecretResponse = suspendCoroutineUninterceptedOrReturn { getClientSecret(params, it) }
suspend fun AppRepository.chat(body: JSONObject): Message = suspendCoroutineUninterceptedOrReturn { chat(body, it) }
suspend fun AppRepository.getConfigRemote(domain: String): DomainConfig? = suspendCoroutineUninterceptedOrReturn { getConfigRemote(domain, it) }
suspend fun AppRepository.sendSms(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { sendSms(params, it) }
suspend fun AppRepository.remindRatingBooking(): ProfileResponse = suspendCoroutineUninterceptedOrReturn { remindRatingBooking(it) }
suspend fun AppRepository.uploadDeliveryFile(part: MultipartBody.Part, body: RequestBody): List<String> = suspendCoroutineUninterceptedOrReturn { uploadDeliveryFile(part, body, it) }
suspend fun AppRepository.searchPlaces(query: CharSequence, language: String): List<PlaceLocation> = suspendCoroutineUninterceptedOrReturn { searchPlaces(query, language, it) }
suspend fun AppRepository.getListInbox(params: HashMap<String, Any>): TipResult = suspendCoroutineUninterceptedOrReturn { getListInbox(params, it) }
suspend fun AppRepository.setCardDefault(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { setCardDefault(body, it) }
suspend fun AppRepository.uploadImageChat(part: MultipartBody.Part, body: RequestBody): List<String> = suspendCoroutineUninterceptedOrReturn { uploadImageChat(part, body, it) }
suspend fun AppRepository.subscribe(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { subscribe(body, it) }
suspend fun AppRepository.getContacts(): ContactsResponse = suspendCoroutineUninterceptedOrReturn { getContacts(it) }
suspend fun AppRepository.getListIntercity(page: Int, size: Int): List<Book> = suspendCoroutineUninterceptedOrReturn { getListIntercity(page, size, it) }
suspend fun AppRepository.getRouteDetail(routeId: String, count: Int, date: String): Ticket = suspendCoroutineUninterceptedOrReturn { getRouteDetail(routeId, count, date, it) }
suspend fun AppRepository.submitF4(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { submitF4(body, it) }
suspend fun AppRepository.verifyPhoneNumber(params: HashMap<String, Any>, flag: Boolean): PaymentResponse = suspendCoroutineUninterceptedOrReturn { verifyPhoneNumber(params, flag, it) }
suspend fun AppRepository.unSubscribe(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { unSubscribe(body, it) }
suspend fun AppRepository.fetchDetail(id: String): FeeResponse = suspendCoroutineUninterceptedOrReturn { fetchDetail(id, it) }
suspend fun AppRepository.getListIntercityHistory(params: HashMap<String, Any>): ReceiptList = suspendCoroutineUninterceptedOrReturn { getListIntercityHistory(params, it) }
suspend fun AppRepository.getRoutePricing(routeId: String, date: String): Ticket = suspendCoroutineUninterceptedOrReturn { getRoutePricing(routeId, date, it) }
suspend fun AppRepository.skipRate(params: HashMap<String, Any>): ApiResult<Void> = suspendCoroutineUninterceptedOrReturn { skipRate(params, it) }
suspend fun AppRepository.cancel(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { cancel(body, it) }
suspend fun AppRepository.getContentShareReferral(fleetId: String, userId: String, code: String, language: String, platform: String): ShareReferral = suspendCoroutineUninterceptedOrReturn { getContentShareReferral(fleetId, userId, code, language, platform, it) }
suspend fun AppRepository.getSosPhoneNumber(body: JSONObject): RvsResponse = suspendCoroutineUninterceptedOrReturn { getSosPhoneNumber(body, it) }
suspend fun AppRepository.skipReferral(): ReferralInfo = suspendCoroutineUninterceptedOrReturn { skipReferral(it) }
suspend fun AppRepository.sos(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { sos(body, it) }
suspend fun AppRepository.checkBookStatus(params: HashMap<String, Any>): BookStatus = suspendCoroutineUninterceptedOrReturn { checkBookStatus(params, it) }
suspend fun AppRepository.getListOrderDelivery(page: Int, size: Int): List<Book> = suspendCoroutineUninterceptedOrReturn { getListOrderDelivery(page, size, it) }
suspend fun AppRepository.switchProvider(body: JSONObject): ProfileUpdate = suspendCoroutineUninterceptedOrReturn { switchProvider(body, it) }
suspend fun AppRepository.checkFleetCode(fleetCode: String, phone: String, language: String?, location: Location?, deviceId: String?): ApiResponse<FleetResponse> = suspendCoroutineUninterceptedOrReturn { checkFleetCode(fleetCode, phone, language, location, deviceId, it) }
suspend fun AppRepository.topup(params: HashMap<String, Any>): WalletResponse = suspendCoroutineUninterceptedOrReturn { topup(params, it) }
suspend fun AppRepository.checkPromotionCode(body: JSONObject): PromoResponse = suspendCoroutineUninterceptedOrReturn { checkPromotionCode(body, it) }
suspend fun AppRepository.getListOrderHistory(params: HashMap<String, Any>): ReceiptList = suspendCoroutineUninterceptedOrReturn { getListOrderHistory(params, it) }
suspend fun AppRepository.topupByWallet(params: HashMap<String, Any>): WalletResponse = suspendCoroutineUninterceptedOrReturn { topupByWallet(params, it) }
suspend fun AppRepository.checkReferralCode(params: HashMap<String, Any>): ReferralInfo = suspendCoroutineUninterceptedOrReturn { checkReferralCode(params, it) }
suspend fun AppRepository.getListOutstandingReceipt(params: HashMap<String, Any>): PaymentPendingModels = suspendCoroutineUninterceptedOrReturn { getListOutstandingReceipt(params, it) }
suspend fun AppRepository.trackNotify(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { trackNotify(params, it) }
suspend fun AppRepository.checkUnionpayCard(params: HashMap<String, Any>): UnionCheckResponse = suspendCoroutineUninterceptedOrReturn { checkUnionpayCard(params, it) }
suspend fun AppRepository.getDriverInfo(body: JSONObject): DriverInfo = suspendCoroutineUninterceptedOrReturn { getDriverInfo(body, it) }
suspend fun AppRepository.getShortLinkShare(params: HashMap<String, Any>): LoyaltyResult? = suspendCoroutineUninterceptedOrReturn { getShortLinkShare(params, it) }
suspend fun AppRepository.translate(text: String, source: String, target: String, bookId: String, messageId: String): TranslationResponse = suspendCoroutineUninterceptedOrReturn { translate(text, source, target, bookId, messageId, it) }
suspend fun AppRepository.getETA(params: HashMap<String, Any>): BookEtaResponse = suspendCoroutineUninterceptedOrReturn { getETA(params, it) }
suspend fun AppRepository.getListReceipt(params: HashMap<String, Any>): ReceiptList = suspendCoroutineUninterceptedOrReturn { getListReceipt(params, it) }
suspend fun AppRepository.unlinkSocial(params: HashMap<String, Any>): BannerResponse = suspendCoroutineUninterceptedOrReturn { unlinkSocial(params, it) }
suspend fun AppRepository.getETADelivery(params: HashMap<String, Any>): EtaResponse = suspendCoroutineUninterceptedOrReturn { getETADelivery(params, it) }
suspend fun AppRepository.getLoadBalancer(body: JSONObject): LoadBalancer = suspendCoroutineUninterceptedOrReturn { getLoadBalancer(body, it) }
suspend fun AppRepository.getFaceMaskAuthSetting(params: HashMap<String, Any>): ConfigModels.SettingConfig = suspendCoroutineUninterceptedOrReturn { getFaceMaskAuthSetting(params, it) }
suspend fun AppRepository.updateContact(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { updateContact(params, it) }
suspend fun AppRepository.getTokenMapProvider(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { getTokenMapProvider(body, it) }
suspend fun AppRepository.updateCreditToken(body: JSONObject): CreditToken = suspendCoroutineUninterceptedOrReturn { updateCreditToken(body, it) }
suspend fun AppRepository.createCreditToken(body: JSONObject): CreditToken = suspendCoroutineUninterceptedOrReturn { createCreditToken(body, it) }
suspend fun AppRepository.getTicketDetailFromServer(params: HashMap<String, Any>): TicketDetailResponse = suspendCoroutineUninterceptedOrReturn { getTicketDetailFromServer(params, it) }
suspend fun AppRepository.deleteListCreditToken(body: JSONObject): FleetInfo = suspendCoroutineUninterceptedOrReturn { deleteListCreditToken(body, it) }
suspend fun AppRepository.getFleetInfo(body: JSONObject): DestinationEvent = suspendCoroutineUninterceptedOrReturn { getFleetInfo(body, it) }
suspend fun AppRepository.deleteListInbox(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { deleteListInbox(body, it) }
suspend fun AppRepository.getMenu(fleetId: String, language: String): Menu2 = suspendCoroutineUninterceptedOrReturn { getMenu(fleetId, language, it) }
suspend fun AppRepository.updateDestinationPsg(body: JSONObject): UpdateResponse = suspendCoroutineUninterceptedOrReturn { updateDestinationPsg(body, it) }
suspend fun AppRepository.getMenuDetail(params: HashMap<String, Any>): TransferResult = suspendCoroutineUninterceptedOrReturn { getMenuDetail(params, it) }
suspend fun AppRepository.linkToSocial(params: HashMap<String, Any>): BannerResponse = suspendCoroutineUninterceptedOrReturn { linkToSocial(params, it) }
suspend fun AppRepository.updateDeviceToken(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { updateDeviceToken(body, it) }
suspend fun AppRepository.getMenuFeed(fleetId: String, language: String): HashMap<String, Any> = suspendCoroutineUninterceptedOrReturn { getMenuFeed(fleetId, language, it) }
suspend fun AppRepository.getTrackingDrv(body: JSONObject): TrackingResponse? = suspendCoroutineUninterceptedOrReturn { getTrackingDrv(body, it) }
suspend fun AppRepository.listPromos(): PromoListResponse = suspendCoroutineUninterceptedOrReturn { listPromos(it) }
suspend fun AppRepository.getTransactionHistory(params: HashMap<String, Any>): TransactionHistory = suspendCoroutineUninterceptedOrReturn { getTransactionHistory(params, it) }
suspend fun AppRepository.loadMessage(bookId: String): List<Message> = suspendCoroutineUninterceptedOrReturn { loadMessage(bookId, it) }
suspend fun AppRepository.updateExtraDestinationPsg(body: JSONObject): UpdateResponse? = suspendCoroutineUninterceptedOrReturn { updateExtraDestinationPsg(body, it) }
suspend fun AppRepository.getMerchantDetail(item: Any, merchantId: String): Any? = suspendCoroutineUninterceptedOrReturn { getMerchantDetail(item, merchantId, it) }
suspend fun AppRepository.sendLogLevel(level: String): LevelConfig = suspendCoroutineUninterceptedOrReturn { sendLogLevel(level, it) }
suspend fun AppRepository.getMerchants(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { getMerchants(params, it) }
suspend fun AppRepository.getTravelerInfo(): VoucherResponse? = suspendCoroutineUninterceptedOrReturn { getTravelerInfo(it) }
suspend fun AppRepository.logout(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { logout(body, it) }
suspend fun AppRepository.editPlace(params: HashMap<String, Any>): ResultWrapper = suspendCoroutineUninterceptedOrReturn { editPlace(params, it) }
suspend fun AppRepository.sendRequest(body: JSONObject): ShareInfo = suspendCoroutineUninterceptedOrReturn { sendRequest(body, it) }
suspend fun AppRepository.uploadSuperHelperDocument(part: MultipartBody.Part, body: RequestBody): List<String> = suspendCoroutineUninterceptedOrReturn { uploadSuperHelperDocument(part, body, it) }
suspend fun AppRepository.editReferralCode(params: HashMap<String, Any>): SnapShot = suspendCoroutineUninterceptedOrReturn { editReferralCode(params, it) }
suspend fun AppRepository.getNumberOfCompletedBookings(): Receipt = suspendCoroutineUninterceptedOrReturn { getNumberOfCompletedBookings(it) }
suspend fun AppRepository.referUser(body: JSONObject): BookResponse? = suspendCoroutineUninterceptedOrReturn { referUser(body, it) }
suspend fun AppRepository.getOtherApps(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { getOtherApps(params, it) }
suspend fun AppRepository.editPaxBooking(body: JSONObject): BookInfoResponse? = suspendCoroutineUninterceptedOrReturn { editPaxBooking(body, it) }
suspend fun AppRepository.checkCompanyAvailable(params: HashMap<String, Any>): BookingInfo = suspendCoroutineUninterceptedOrReturn { checkCompanyAvailable(params, it) }
suspend fun AppRepository.changePaymentMethod(body: JSONObject): ApiResult<Void> = suspendCoroutineUninterceptedOrReturn { changePaymentMethod(body, it) }
suspend fun AppRepository.payOutStandingReceipt(params: HashMap<String, Any>): PointResponse = suspendCoroutineUninterceptedOrReturn { payOutStandingReceipt(params, it) }
suspend fun AppRepository.updateKeyReferralEdited(params: HashMap<String, Any>, key: String): ReferralData? = suspendCoroutineUninterceptedOrReturn { updateKeyReferralEdited(params, key, it) }
suspend fun AppRepository.pushLanguage(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { pushLanguage(params, it) }
suspend fun AppRepository.addContact(params: HashMap<String, Any>): Any? = suspendCoroutineUninterceptedOrReturn { addContact(params, it) }
suspend fun AppRepository.getGeoLocations(params: HashMap<String, Any>): QuoteData = suspendCoroutineUninterceptedOrReturn { getGeoLocations(params, it) }
suspend fun AppRepository.getPaxGroups(): List<HistoryItem> = suspendCoroutineUninterceptedOrReturn { getPaxGroups(it) }
suspend fun AppRepository.rating(params: HashMap<String, Any>): RatingResponse = suspendCoroutineUninterceptedOrReturn { rating(params, it) }
suspend fun AppRepository.uploadUserDocument(part: MultipartBody.Part, body: RequestBody): RatingResult = suspendCoroutineUninterceptedOrReturn { uploadUserDocument(part, body, it) }
suspend fun AppRepository.getValueDefault(key: String): SettingResponse = suspendCoroutineUninterceptedOrReturn { getValueDefault(key, it) }
suspend fun AppRepository.readInbox(body: JSONObject): Any? = suspendCoroutineUninterceptedOrReturn { readInbox(body, it) }
suspend fun AppRepository.editNoteBooking(body: JSONObject): NoteEvent? = suspendCoroutineUninterceptedOrReturn { editNoteBooking(body, it) }
suspend fun AppRepository.getAboutContent(params: HashMap<String, Any>): BalanceResponse = suspendCoroutineUninterceptedOrReturn { getAboutContent(params, it) }
suspend fun AppRepository.redeemPoint(params: HashMap<String, Any>): PromoResponse = suspendCoroutineUninterceptedOrReturn { redeemPoint(params, it) }
suspend fun AppRepository.getWalletInfo(params: HashMap<String, Any>): CouponList = suspendCoroutineUninterceptedOrReturn { getWalletInfo(params, it) }
suspend fun AppRepository.getAirlineFlightSchedules(body: JSONObject): FlightResponse = suspendCoroutineUninterceptedOrReturn { getAirlineFlightSchedules(body, it) }
suspend fun AppRepository.getPlaces(params: HashMap<String, Any>): ListResponse = suspendCoroutineUninterceptedOrReturn { getPlaces(params, it) }
suspend fun AppRepository.registerTraveler(params: HashMap<String, Any>): VoucherResponse = suspendCoroutineUninterceptedOrReturn { registerTraveler(params, it) }
