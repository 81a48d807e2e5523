package unnamed;

import java.io.Serializable;

/**
 * A place with its coordinates.
 */
public class Address2 implements Serializable {
    private String address;
    private String timezone;
    private String instructionLink;
    private double lat;
    private double lng;

    public Address2() {
    }

    public Address2(String address, double lat, double lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getInstructionLink() {
        return instructionLink;
    }

    public void setInstructionLink(String instructionLink) {
        this.instructionLink = instructionLink;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** The address cut to at most length characters ("…" marks the cut); a length of 0 or less keeps it whole. */
    public String shortAddress(int length) {
        String text = address == null ? "" : address;
        return length <= 0 || text.length() <= length ? text : text.substring(0, length) + "\u2026";
    }
}
