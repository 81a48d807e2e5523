package unnamed;

/**
 * Trip details.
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

    public static class Option {
    }

    // The trip's fleet answer as the option screens read it: currency {"iso"}, info [.., distance
    // unit at 1, .., surcharge flag at 7], crossZone, and the vehicles near the pickup.
    public com.google.gson.JsonElement currency;
    public com.google.gson.JsonElement info;
    public boolean crossZone;
    public java.util.List<VehicleNear> vehicleNearBy = new java.util.ArrayList<>();

    public VehicleNear getVehicleNearByType(String vehicleType) {
        for (VehicleNear vehicle : vehicleNearBy) {
            if (vehicleType.equals(vehicle.vehicleType)) return vehicle;
        }
        return null;
    }

    /** A vehicle type near the pickup; actualFare: the fare is the real one, not an estimate. */
    public static class VehicleNear {
        public String vehicleType;
        public boolean actualFare;
    }

    public enum PricingMode {
        REGULAR, HOURLY, LATER, DELIVERY
    }
}
