/*
 * Holds one translation result, the translated text and the language named in to, each null until
 * it is set.
 */
package unnamed;

/**
 * Translation of a chat message: the text in the language it was asked for.
 */
public class TranslatedMessage {
    private String text;
    private String to;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
