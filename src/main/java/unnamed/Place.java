/*
 * A serializable place with an address, naming fields and, for delivery stops, customer details.
 * Coordinates are held in two forms: lat/lng, and geo ordered longitude then latitude. getLat,
 * getLng and getLatLng prefer geo when it holds two values and fall back to the fields otherwise.
 * toMap builds a request body from the fields that are set, and AddressType maps the numeric type
 * to a label.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A place with its coordinates (lat/lng, and geo as [longitude, latitude]) and, for a delivery stop, the
 * person met there.
 */
public class Place implements Serializable {
    private String address;
    private String timezone;
    private String instructionLink;
    private double lat;
    private double lng;
    private String name;
    private String city;
    private Integer type;
    private List<Double> geo;
    private String customerName;
    private String customerPhone;
    private String locationDetails;

    public Place() {
    }

    public Place(String address, double lat, double lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        // geo takes longitude first, matching what the getters read back: index 0 is longitude,
        // index 1 is latitude.
        this.geo = java.util.Arrays.asList(lng, lat);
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

    /** The latitude: geo's when geo is set, else lat. */
    public double getLat() {
        // A geo with fewer than two values is ignored, so a one-element list falls back to lat.
        return geo != null && geo.size() >= 2 ? geo.get(1) : lat;
    }

    /** The longitude: geo's when geo is set, else lng. */
    public double getLng() {
        return geo != null && geo.size() >= 2 ? geo.get(0) : lng;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public List<Double> getGeo() { return geo; }
    public void setGeo(List<Double> geo) { this.geo = geo; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getCustomerPhone() { return customerPhone; }
    public void setCustomerPhone(String customerPhone) { this.customerPhone = customerPhone; }
    public String getLocationDetails() { return locationDetails; }
    public void setLocationDetails(String locationDetails) { this.locationDetails = locationDetails; }

    /** The place as a map position: geo's, else lat/lng; null when it has neither. */
    public LatLng getLatLng() {
        if (geo != null && geo.size() >= 2) {
            return new LatLng(geo.get(1), geo.get(0));
        }
        // 0,0 is read as unset: a place with lat 0, lng 0 and no geo gives null.
        return lat == 0 && lng == 0 ? null : new LatLng(lat, lng);
    }

    /** The address cut to at most length characters ("…" marks the cut); a length of 0 or less keeps it whole. */
    public String shortAddress(int length) {
        String text = address == null ? "" : address;
        // For example, address "Main Street 12" with length 4 gives "Main…", while length 20
        // returns it unchanged; a null address gives an empty string.
        return length <= 0 || text.length() <= length ? text : text.substring(0, length) + "\u2026";
    }

    /** The address cut to its first mode+1 comma-separated parts (mode 0 or less: the whole address). */
    public String shortAddressParts(int mode) {
        // A null address stays null here, whereas shortAddress gives an empty string.
        if (address == null || mode <= 0) {
            return address;
        }
        String[] parts = address.split(",");
        StringBuilder out = new StringBuilder();
        // For example, "12 Main St, Springfield, IL" with mode 1 keeps two parts, "12 Main St,
        // Springfield". The space after the comma stays, and only the ends are trimmed.
        for (int i = 0; i < parts.length && i <= mode; i++) {
            if (i > 0) out.append(',');
            out.append(parts[i]);
        }
        return out.toString().trim();
    }

    /** The stop as the delivery requests send it. */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Null fields are left out, and the customer's name and phone are sent as name and phone;
        // lat, lng, the name field and type are never put.
        if (address != null) map.put("address", address);
        if (geo != null) map.put("geo", geo);
        if (city != null) map.put("city", city);
        if (customerName != null) map.put("name", customerName);
        if (customerPhone != null) map.put("phone", customerPhone);
        if (locationDetails != null) map.put("locationDetails", locationDetails);
        return map;
    }

    public enum AddressType {
        OTHER, HOME, WORK;

        public static AddressType fromValue(Integer type) {
            // Null, negative or too-large values give OTHER; for example, 1 gives HOME, 2 gives
            // WORK and 3 gives OTHER.
            if (type == null || type < 0 || type >= values().length) {
                return OTHER;
            }
            return values()[type];
        }
    }
}
