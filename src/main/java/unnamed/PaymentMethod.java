/*
 * Holds a payment method's type and gateway, both null until set, with a getter and a setter for
 * each.
 */
package unnamed;

/**
 * A payment method the fleet offers.
 */
public class PaymentMethod {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String gateway;

    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
}
