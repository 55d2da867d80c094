package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The emoji picker's recently used emoji and its last selected tab, kept in shared preferences.
 * One store per process.
 */
public class RecentEmojiStore extends ArrayList<Emoji> {
    private static final String PREFERENCES = "emojicon";
    private static final String RECENTS_KEY = "recent_emojis";
    private static final String TAB_KEY = "recent_page";
    private static final String DELIMITER = "~";

    private static RecentEmojiStore instance;

    private final Context context;

    private RecentEmojiStore(Context context) {
        this.context = context.getApplicationContext();
        for (String text : preferences().getString(RECENTS_KEY, "").split(DELIMITER)) {
            if (text.length() > 0) {
                add(new Emoji(text));
            }
        }
    }

    public static synchronized RecentEmojiStore get(Context context) {
        if (instance == null) {
            instance = new RecentEmojiStore(context);
        }
        return instance;
    }

    public int getSelectedTab() {
        return preferences().getInt(TAB_KEY, 0);
    }

    public void setSelectedTab(int tab) {
        preferences().edit().putInt(TAB_KEY, tab).commit();
    }

    public void save() {
        StringBuilder texts = new StringBuilder();
        for (Emoji emoji : this) {
            if (texts.length() > 0) texts.append(DELIMITER);
            texts.append(emoji.getText());
        }
        preferences().edit().putString(RECENTS_KEY, texts.toString()).commit();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
