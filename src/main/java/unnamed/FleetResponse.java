/*
 * Eight plain fields with getters and setters, stored as a whole as JSON under one kv key. The two
 * boolean fields use is-prefixed accessors. isValid is its only logic.
 */
package unnamed;

/**
 * The fleet settings checkFleetCode answers: saved by saveFleetConfig, returned for its fleet code and server.
 */
public class FleetResponse {
    private String fleetCode;
    private String countryCode;
    /**
     * Defaults to false, so a stored setting that lacks this value reads back as false.
     */
    private boolean cash;
    /**
     * The server the fleet code was confirmed on; together with fleetCode, it is what a lookup
     * compares.
     */
    private String server;
    private String country;
    private String brandName;
    private String globalZoneDisplayName;
    /**
     * Defaults to false, like cash.
     */
    private boolean fleetSelected;

    public String getFleetCode() {
        return fleetCode;
    }

    public void setFleetCode(String fleetCode) {
        this.fleetCode = fleetCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isCash() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getGlobalZoneDisplayName() {
        return globalZoneDisplayName;
    }

    public void setGlobalZoneDisplayName(String globalZoneDisplayName) {
        this.globalZoneDisplayName = globalZoneDisplayName;
    }

    public boolean isFleetSelected() {
        return fleetSelected;
    }

    public void setFleetSelected(boolean fleetSelected) {
        this.fleetSelected = fleetSelected;
    }

    /** Settings of a fleet that a server confirmed: both its code and that server are known. */
    public boolean isValid() {
        // Null and empty count alike: fleetCode "" or a null server gives false.
        return fleetCode != null && !fleetCode.isEmpty() && server != null && !server.isEmpty();
    }
}
