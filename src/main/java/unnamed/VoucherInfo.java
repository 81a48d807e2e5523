package unnamed;

/**
 * A redeemed voucher.
 */
public class VoucherInfo {
}
