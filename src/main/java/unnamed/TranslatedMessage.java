package unnamed;

/**
 * Translation of a chat message.
 */
public class TranslatedMessage {
}
