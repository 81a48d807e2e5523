package unnamed;

/**
 * Referral details of the passenger.
 */
public class ReferralDetails {
}
