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

    /** The card as a message names it: its type and masked number ("Visa ****4242"); empty for no card. */
    public static String format(PaymentCard card, android.content.Context context) {
        if (card == null) return "";
        String type = card.getCardType() == null ? "" : card.getCardType() + " ";
        return type + (card.getCardMask() == null ? "" : card.getCardMask());
    }
}
