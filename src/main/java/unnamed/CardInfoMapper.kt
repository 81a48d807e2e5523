/*
 * A static call for Java that returns a new CardInfo every time.
 */
package unnamed

/** The card list of the trip as the payment list shows it. */
object CardInfoMapper {
    @JvmStatic
    fun toCardInfo(response: CardListResponse, currencyIso: String): CardInfo? = CardInfo()
}
