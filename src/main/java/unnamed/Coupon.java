package unnamed;

/**
 * Wallet / coupon information.
 */
public class Coupon {
}
