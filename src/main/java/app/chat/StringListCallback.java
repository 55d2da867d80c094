package app.chat;

import java.util.ArrayList;

/**
 * Receives a list of strings together with the key they belong to.
 */
public interface StringListCallback {
    void onStringsReceived(String key, ArrayList<String> values);
}
