/*
 * Wraps one Book, fixed at construction, for code that needs the booking in progress.
 */
package unnamed;

/** The booking in progress: the first stored booking that is not cancelled. */
public class ActiveRide {
    private final Book book;

    public ActiveRide(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
