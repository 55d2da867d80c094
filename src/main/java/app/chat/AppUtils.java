package app.chat;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Small helpers the chat code shares: the Base64 text coding of message bodies and headers (the
 * sender encodes what ChatService.processIncomingMessage decodes), message ids and keyboard hiding.
 */
public class AppUtils {
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String encode(String text) {
        return Uri.encode(text);
    }

    /** A random id of 12 lower-case letters and digits, used for message and event ids. */
    public static String randomShortId() {
        StringBuilder id = new StringBuilder(12);
        for (int i = 0; i < 12; i++)
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null)
            hideKeyboard(activity, focus);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The file path of a picked content Uri (same lookup as UrlHelper.getImagePath). */
    public static String getPathFromUri(Context context, Uri uri) {
        return UrlHelper.getImagePath(context, uri);
    }
}
