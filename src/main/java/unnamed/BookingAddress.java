package unnamed;

/**
 * The receipt of one booking.
 */
public class BookingAddress {
    private String bookId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
