package unnamed;

/**
 * A delivery order.
 */
public class Order {
}
