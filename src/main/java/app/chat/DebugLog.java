package app.chat;

import android.content.Context;
import android.util.Log;

/**
 * Debug messages of the app's own code, written to the platform log.
 */
public class DebugLog {
	private static final String TAG = "DebugLog";

	public static void log(Context context, String message) {
		Log.d(TAG, message);
	}
}
