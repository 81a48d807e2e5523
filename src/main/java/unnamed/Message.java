package unnamed;

/**
 * One chat message of a booking.
 */
public class Message {
    private String id;
    private String bookId;
    private String message;
    private int status;
    private int read;
    private TranslatedMessage translated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public TranslatedMessage getTranslated() {
        return translated;
    }

    public void setTranslated(TranslatedMessage translated) {
        this.translated = translated;
    }
}
