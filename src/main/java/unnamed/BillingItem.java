package unnamed;

/**
 * A passenger option.
 */
public class BillingItem {
}
