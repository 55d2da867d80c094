package app.chat;

/**
 * One-method callback that receives a single string.
 */
public interface TextCallback2 {
    void onText(String caption);
}
