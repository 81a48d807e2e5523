/*
 * Declares one contract for local booking and session data, so a caller can hold either
 * implementation behind this type. Booking calls are keyed by a bookId string or take a whole
 * Book. The others read or set single app-wide values: the user, the session, device and server
 * names, and the tracking, location, online and sync flags.
 */
package unnamed;

/**
 * The local data calls that AppRepository and AppDataStore both offer.
 */
public interface AppDataSource {
    void onBookCancelled(String bookId);

    void setBookFlag(String bookId, boolean flag);

    User getUserInfo();

    void clearSession();

    void deleteBook(Book book);

    void updateBookMessage(Message model, String bookId);

    void setBookVisible(String bookId, boolean visible);

    void setBookProgress(String bookId, int progress);

    BookingAddress getBookReceipt(String bookId);

    Book getBookById(String bookId);

    void saveReceipt(BookingAddress receipt);

    void setBookRead(String bookId, boolean read);

    void setRvsEnabled(boolean enabled);

    boolean isTrackingEnabled();

    ConfigModels.Wallet getWalletSetting();

    void updateBook(Book book);

    String getDeviceName();

    void setFleetUpdated(boolean updated);

    void setLocationEnabled(boolean enabled);

    boolean isSynced();

    ConfigModels.RideSession getRideSession();

    void saveBook(Book book);

    String getServerName();

    void setOnlineMode(boolean online);
}
