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
}
