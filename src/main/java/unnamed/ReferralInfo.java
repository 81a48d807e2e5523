package unnamed;

/**
 * Referral offer of the fleet.
 */
public class ReferralInfo {
}
