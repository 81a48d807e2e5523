/*
 * Holds one chat message with the server's fields (sender id, read, translation) and the device's
 * own fields (isSender, status). Identity rests on id alone, so a list or set treats a message's
 * sending copy and its later confirmed copy as one entry.
 */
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
    private String sender;
    private String time;
    private boolean isSender;

    /**
     * Leaves every field null, 0 or false, for filling through the setters.
     */
    public Message() {
    }

    /** A message of this device's chat; status 0 failed, 1 sent, 2 sending, 3 received. */
    public Message(String bookId, String id, boolean isSender, String message, String time, int status) {
        this.bookId = bookId;
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    /** The user id of whoever wrote it (the server's field). */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Written by this device's user. */
    public boolean isSender() {
        return isSender;
    }

    /**
     * Overloads setSender(String): this one sets isSender, the String one sets the server's sender
     * id, and the argument type picks which runs.
     */
    public void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    /** One message is one id, whatever its status. */
    @Override
    public boolean equals(Object o) {
        // Two messages whose ids are both null are equal, since Objects.equals(null, null) is
        // true.
        return o instanceof Message && java.util.Objects.equals(id, ((Message) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return java.util.Objects.hashCode(id);
    }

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
