package unnamed;

import java.util.List;

/**
 * One booking as the local store keeps it (one JSON row per bookId).
 */
public class Book {
    private String bookId;
    private int status;
    private boolean cancelled;
    private boolean available;
    private boolean flag;
    private boolean visible;
    private boolean read;
    private int progress;
    private int eta;
    private BookEta bookETA;
    private Address2 pickup;
    private Address2 destination;
    private Address2 geo;
    private List<Address2> locations;
    private int earnings;
    private String tripId;
    private String bookingStatus;
    private String note;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public BookEta getBookETA() {
        return bookETA;
    }

    public void setBookETA(BookEta bookETA) {
        this.bookETA = bookETA;
    }

    public Address2 getPickup() {
        return pickup;
    }

    public void setPickup(Address2 pickup) {
        this.pickup = pickup;
    }

    public Address2 getDestination() {
        return destination;
    }

    public void setDestination(Address2 destination) {
        this.destination = destination;
    }

    public Address2 getGeo() {
        return geo;
    }

    public void setGeo(Address2 geo) {
        this.geo = geo;
    }

    public List<Address2> getLocations() {
        return locations;
    }

    public void setLocations(List<Address2> locations) {
        this.locations = locations;
    }

    public int getEarnings() {
        return earnings;
    }

    public void setEarnings(int earnings) {
        this.earnings = earnings;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // The driver and vehicle of the booking, and its last update (-1: the booking ended or was canceled).
    private String fleetId;
    private String driverUserId;
    private String driverFirstOrFullName;
    private String driverPhone;
    private String vehicleModeAndMake;
    private String plateNumber;
    private int updateStatus;

    public String getFleetId() { return fleetId; }
    public void setFleetId(String fleetId) { this.fleetId = fleetId; }
    public String getDriverUserId() { return driverUserId; }
    public void setDriverUserId(String driverUserId) { this.driverUserId = driverUserId; }
    public String getDriverFirstOrFullName() { return driverFirstOrFullName; }
    public void setDriverFirstOrFullName(String driverFirstOrFullName) { this.driverFirstOrFullName = driverFirstOrFullName; }
    public String getDriverPhone() { return driverPhone; }
    public void setDriverPhone(String driverPhone) { this.driverPhone = driverPhone; }
    public String getVehicleModeAndMake() { return vehicleModeAndMake; }
    public void setVehicleModeAndMake(String vehicleModeAndMake) { this.vehicleModeAndMake = vehicleModeAndMake; }
    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public int getUpdateStatus() { return updateStatus; }
    public void setUpdateStatus(int updateStatus) { this.updateStatus = updateStatus; }
}
