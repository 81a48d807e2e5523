/*
 * Holds a stored payment card, with static helpers that pick, filter, apply and label cards. A
 * card is either local or cross-zone, and crossZone chooses which of its tokens identifies it. The
 * helpers combine that flag with a list of hidden payment types to decide which cards a booking
 * may use. Equality joins the payment type with both tokens, so cards match by identity, not by
 * display fields.
 */
package unnamed;

/**
 * A stored credit card; localToken identifies it.
 */
public class PaymentCard implements java.io.Serializable {
    private String localToken;
    private String cardType;
    private String type;
    private String cardMask;
    private boolean defaultCard;

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    // Delivery payment: the request payment type (a number; type is the method's name), the zone the card
    // belongs to, its gateway, and how the order carries it.
    private int paymentType;
    private boolean crossZone;
    private String crossToken;
    private String gateway;

    public int getPaymentType() { return paymentType; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    public boolean isCrossZone() { return crossZone; }
    public void setCrossZone(boolean crossZone) { this.crossZone = crossZone; }
    public String getCrossToken() { return crossToken; }
    public void setCrossToken(String crossToken) { this.crossToken = crossToken; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }

    /** The card shown to the rider: its mask, else its type name. */
    public String label() {
        // An empty mask counts as missing; example: mask "" and cardType "Visa" gives "Visa".
        return cardMask != null && !cardMask.isEmpty() ? cardMask : cardType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentCard)) return false;
        PaymentCard other = (PaymentCard) o;
        // Mask, type name and the default flag are left out, so an updated copy of the same card
        // still equals the old one.
        return paymentType == other.paymentType && java.util.Objects.equals(localToken, other.localToken)
                && java.util.Objects.equals(crossToken, other.crossToken);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals.
        return java.util.Objects.hash(paymentType, localToken, crossToken);
    }

    /** The default card among cards, leaving out the hidden payment types; null when none. */
    public static PaymentCard findDefault(boolean crossZone, java.util.List<PaymentCard> cards, java.util.List<Integer> hide) {
        if (cards == null) return null;
        for (PaymentCard card : cards) {
            // Returns the first match in list order; a default card of the other zone kind or of a
            // hidden type is passed over, which can give null.
            if (card.defaultCard && card.crossZone == crossZone && !hide.contains(card.paymentType)) {
                return card;
            }
        }
        return null;
    }

    /** Keeps in cards only those of the zone kind asked for and not of a hidden payment type. */
    public static void filterCards(boolean crossZone, java.util.List<PaymentCard> cards, java.util.List<Integer> hide) {
        // Removes through the iterator so the list can shrink while it is walked; cards must be a
        // mutable list.
        java.util.Iterator<PaymentCard> it = cards.iterator();
        while (it.hasNext()) {
            PaymentCard card = it.next();
            if (card.crossZone != crossZone || hide.contains(card.paymentType)) {
                it.remove();
            }
        }
    }

    /** The book is paid with card: its payment type and the token of its zone. */
    public static void applyToBook(PaymentCard card, Book book) {
        if (card == null) return;
        book.setPaymentType(card.paymentType);
        // Example: a cross-zone card writes its crossToken as the book's credit token, and a local
        // card writes its localToken.
        book.setCreditToken(card.crossZone ? card.crossToken : card.localToken);
        book.setCardMask(card.cardMask);
        book.setCardType(card.cardType);
    }

    public static void bindCard(PaymentCard card, android.widget.TextView tv, boolean customizeWallet, Object locale) {
        // Payment types 16 and 17 show a status label built from cardType instead of the card's
        // own label.
        if (card != null && (card.paymentType == 16 || card.paymentType == 17)) {
            tv.setText(BookingAddress.Companion.getStatusLabel(tv.getContext(), card.cardType, null, null));
            return;
        }
        // No card clears the text to an empty string.
        tv.setText(card == null ? "" : card.label());
    }

    /** The card as a message names it: its type and masked number ("Visa ****4242"); empty for no card. */
    public static String format(PaymentCard card, android.content.Context context) {
        if (card == null) return "";
        // A missing type drops the trailing space; when both are null the result is an empty
        // string.
        String type = card.getCardType() == null ? "" : card.getCardType() + " ";
        return type + (card.getCardMask() == null ? "" : card.getCardMask());
    }
}
