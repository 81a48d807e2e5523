/*
 * Holds what the fleet reports for a pickup zone: its currency, the cross-zone flag, how far ahead
 * a booking may be made and a list of nearby vehicles for each pricing mode. setVehicles stores a
 * mode's list and the getters read it back. The lookups by vehicle type search depth-first,
 * checking each vehicle before its children. The lookup that takes no mode tries each mode's list
 * in the map's iteration order, which HashMap does not fix. getVehicleByType returns an empty list
 * for a mode that was never set, while getVehicleType returns null.
 */
package unnamed;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trip details: the zone's currency, its booking limits and the vehicles offered per pricing mode.
 */
public class TripDetails {
    private boolean corp;
    private java.util.List<Object> vehicleTypes;
    private java.util.List<String> zoneIds;

    /** Whether the trip is booked for the corporate account. */
    public void setCorp(boolean corp) {
        this.corp = corp;
    }

    public boolean isCorp() {
        return corp;
    }

    public java.util.List<Object> getVehicleTypes() {
        return vehicleTypes;
    }

    public java.util.List<String> getZoneIds() {
        return zoneIds;
    }

    public enum PricingMode {
        NOW, LATER, HOURLY, DELIVERY
    }

    public enum MenuType {
        TRANSPORT, INTERCITY, DELIVERY, FOOD, MART
    }

    private JsonElement currency;
    /** The scheduled pickup time; null: now. */
    private java.util.Date pickTime;

    public java.util.Date getPickTime() { return pickTime; }
    public void setPickTime(java.util.Date pickTime) { this.pickTime = pickTime; }
    private boolean crossZone;
    private int maximumBookAhead;
    /**
     * Holds one list per mode. A second setVehicles for the same mode replaces the earlier list,
     * and a null list can be stored.
     */
    private Map<PricingMode, List<NearbyVehicle>> vehicles = new HashMap<>();

    public JsonElement getCurrency() { return currency; }
    public void setCurrency(JsonElement currency) { this.currency = currency; }
    public boolean getCrossZone() { return crossZone; }
    public void setCrossZone(boolean crossZone) { this.crossZone = crossZone; }
    public int getMaximumBookAhead() { return maximumBookAhead; }
    public void setMaximumBookAhead(int maximumBookAhead) { this.maximumBookAhead = maximumBookAhead; }

    public void setVehicles(PricingMode mode, List<NearbyVehicle> list) {
        vehicles.put(mode, list);
    }

    /** The vehicles offered in mode (none: an empty list). */
    public List<NearbyVehicle> getVehicleByType(PricingMode mode) {
        List<NearbyVehicle> list = vehicles.get(mode);
        // The empty list is new and is not kept, so adding to it adds no vehicles to the mode.
        return list == null ? new ArrayList<>() : list;
    }

    public List<NearbyVehicle> getVehicleType(PricingMode mode) {
        return vehicles.get(mode);
    }

    /** The vehicle of that type in mode, looked for among the grouped ones' children too. */
    public NearbyVehicle getVehicleNearByType(String vehicleType, PricingMode mode) {
        return find(getVehicleByType(mode), vehicleType);
    }

    /** The vehicle of that type in any mode. */
    public NearbyVehicle getVehicleNearByType(String vehicleType) {
        for (List<NearbyVehicle> list : vehicles.values()) {
            NearbyVehicle found = find(list, vehicleType);
            if (found != null) return found;
        }
        return null;
    }

    private static NearbyVehicle find(List<NearbyVehicle> list, String vehicleType) {
        if (list == null) return null;
        for (NearbyVehicle vehicle : list) {
            // A vehicle is matched before its children are searched, so a parent of the type wins
            // over a matching child. vehicleType must not be null once the list holds a vehicle.
            if (vehicleType.equals(vehicle.getVehicleType())) return vehicle;
            NearbyVehicle child = find(vehicle.getChild(), vehicleType);
            if (child != null) return child;
        }
        return null;
    }

    public static class Option {
    }

    // The trip's fleet info as the option screens read it: [.., distance unit at 1, .., surcharge
    // flag at 7].
    public com.google.gson.JsonElement info;
}
