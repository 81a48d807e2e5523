/*
 * A plain holder of a card list response, filled through its setters and read through its getters.
 * Every field starts null, and the getters return the held objects themselves, not copies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The card list response: cards, clearance houses and the default payment method.
 */
public class CardListResponse {
    /**
     * This stays null until setCards runs, so readers must allow for null.
     */
    private ArrayList<PaymentCard> cards;
    private List<String> paymentClearanceHouses;
    private String defaultPaymentMethod;

    public ArrayList<PaymentCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<PaymentCard> cards) {
        this.cards = cards;
    }

    public List<String> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public void setPaymentClearanceHouses(List<String> paymentClearanceHouses) {
        this.paymentClearanceHouses = paymentClearanceHouses;
    }

    public String getDefaultPaymentMethod() {
        return defaultPaymentMethod;
    }

    public void setDefaultPaymentMethod(String defaultPaymentMethod) {
        this.defaultPaymentMethod = defaultPaymentMethod;
    }
}
