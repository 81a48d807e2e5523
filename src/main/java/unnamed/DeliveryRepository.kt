/*
 * Extension functions on AppRepository under the names the delivery view model calls, each
 * forwarding to an existing repository getter, to localDataSource or to remoteDataSource. The
 * plain functions read stored state at once. Each suspend function makes one remote call and
 * returns its response, so it must run inside a coroutine, and any exception from the call reaches
 * the caller.
 */
package unnamed

/*
 * What the delivery view model asks of the repository, each on the repository, store or remote
 * member that does the job.
 */

fun AppRepository.getCorporateIdValue(): String = getCorporateId().orEmpty()
/**
 * Any non-empty corporate id marks a corporate rider; null and empty both mean not corporate.
 */
fun AppRepository.isCorporate(): Boolean = !getCorporateId().isNullOrEmpty()
fun AppRepository.getFleetSettings() = getBookingPolicy()
/** The rider's locale writes times on a 24-hour clock (the time picker's and the pickup label's form). */
fun AppRepository.is24Hour(): Boolean =
    ((java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT) as? java.text.SimpleDateFormat)?.toPattern() ?: "H").contains('H')
fun AppRepository.isBookingEnabledFlag(legacy: Boolean): Boolean = isBookingEnabled()
fun AppRepository.getWalletSettings() = getWalletCards()
/**
 * Finds the card by its local token in the non-legacy list and stores its index as the chosen
 * card. An unknown token gives index -1, and the saved choice stays as it was.
 */
fun AppRepository.selectLocalCard(token: String) = selectCard(getCardList(false).indexOfFirst { it.localToken == token })
/**
 * Same as selectLocalCard, but matched on crossToken.
 */
fun AppRepository.selectCrossCard(token: String) = selectCard(getCardList(false).indexOfFirst { it.crossToken == token })
private fun AppRepository.selectCard(index: Int) {
    if (index >= 0) localDataSource.setCardIndex(index)
}
fun AppRepository.getActiveBookCount(): Int = if (localDataSource.hasActiveBooks()) 1 else 0
fun AppRepository.getCreditCardInfo(legacy: Boolean): ArrayList<PaymentCard> = getCardList(legacy)
fun AppRepository.getCards(legacy: Boolean): MutableList<PaymentCard> = getCardList(legacy)
/**
 * Either value may be null; the map keeps null entries.
 */
fun AppRepository.getTripParams(): Map<String, Any?> = mapOf("fleetId" to getFleetId(), "userId" to getUserId())
fun AppRepository.hasSavedCards(): Boolean = hasCardOnFile()
fun AppRepository.getLastFetchTime(): Long = getLastUpdateTime()
fun AppRepository.getTotalBookings(): Int = getBookHistory(0, 20).size
fun AppRepository.findCard(type: String): PaymentMethod? = getPaymentMethod(type)

suspend fun AppRepository.createOrder(book: org.json.JSONObject): CreateOrderResponse = remoteDataSource.sendRequest(book)
suspend fun AppRepository.applyPromo(query: org.json.JSONObject): PromoResponse = remoteDataSource.checkPromotionCode(query)
suspend fun AppRepository.checkPromo(query: org.json.JSONObject): PromoResponse = remoteDataSource.checkPromotion(query)
suspend fun AppRepository.fetchEta(query: HashMap<String, Any?>): EtaResponse =
    remoteDataSource.getETADelivery(HashMap<String, Any>().apply { query.forEach { (k, v) -> if (v != null) put(k, v) } })
suspend fun AppRepository.fetchMenu(id: String, currencyIso: String): MenuResponse = remoteDataSource.getMenu(id, currencyIso)
suspend fun AppRepository.checkServiceType(query: org.json.JSONObject, social: Boolean): OrderResponse = remoteDataSource.fetchWithMode(query, social)
suspend fun AppRepository.fetchPromoList(): PromoListResponse = remoteDataSource.listPromos()
suspend fun AppRepository.fetchCompletedBookingCount(): Receipt = remoteDataSource.getNumberOfCompletedBookings()
suspend fun AppRepository.uploadImage(part: okhttp3.MultipartBody.Part, body: okhttp3.RequestBody): List<String> = remoteDataSource.uploadDeliveryFile(part, body)
suspend fun AppRepository.fetchBookStatus(query: HashMap<String, Any>): BookStatus = remoteDataSource.checkBookStatus(query)
