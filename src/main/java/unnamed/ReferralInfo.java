/*
 * Holds who referred, as referralType text, with a plain getter and setter.
 */
package unnamed;

/**
 * Referral offer of the fleet.
 */
public class ReferralInfo {
    // "passenger" or "driver": who referred.
    private String referralType;

    public String getReferralType() { return referralType; }
    public void setReferralType(String referralType) { this.referralType = referralType; }
}
