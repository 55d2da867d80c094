/*
 * Checks Google Play services, gets the GoogleCloudMessaging instance and starts a background
 * GcmRegisterTask when the loaded registration id is empty. The task fills gcm and registrationId
 * on this object, posts the id to the listener on the main thread and calls storeRegistrationId.
 * That method saves the id and the app version code to the shared preferences named after the
 * package. Everything starts from the constructor.
 */
package app.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

/**
 * Registers the device with Google Cloud Messaging and stores the registration id.
 */
public class GcmRegistrar {

	/** Encoded data read by {@link #decode(short, byte, short)}. */
	private static final byte[] STRING_DATA = {30, -29, -12, -4, 0};

	/** Seed value stored next to the encoded data. */
	private static int stringSeed = 146;

	/**
	 * Field storing the activity owning the GCM registration.
	 */
	Activity activity;
	/**
	 * This field is shared with GcmRegisterTask, which creates the instance if it is still null.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Written by GcmRegisterTask on its background thread and read by RegisterResultRunnable on
	 * the main thread.
	 */
	String registrationId;
	GcmRegistrationCallback listener;

	public GcmRegistrar(Activity activity,GcmRegistrationCallback listener) {
		super();
		this.activity = activity;
		this.listener = listener;
		// initGcm runs last because the task it may start reads activity and listener.
		initGcm();
	}

	private void initGcm() {

		// Any result other than SUCCESS returns false, so no gcm instance is fetched and no
		// registration starts.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(activity);
			registrationId = loadRegistrationId();

			if (registrationId.isEmpty()) {
				registerInBackground();
			}
		}



	}

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			// For a recoverable error a dialog is shown and the activity stays open; for any other
			// error the activity is finished.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.google_play);
				builder.setMessage(R.string.google_play_error_msg);
				byte buttonBase = STRING_DATA[4];
				// A null click listener leaves the neutral button with the dialog's default
				// dismiss behaviour.
				builder.setNeutralButton(decode(buttonBase, (byte) (buttonBase - 1), STRING_DATA[4]).intern(), null);
				AlertDialog dialog = builder.show();
				DialogUtils.applyDividerColor(activity, dialog);


			} else {
				activity.finish();
			}
			return false;
		}
		return true;
	}

	private String loadRegistrationId() {
		final String registrationId = "";

		if (registrationId.isEmpty()) {
			return "";
		}
		return "";
	}

	private void registerInBackground() {
		// The three nulls fill AsyncTask's Void varargs.
		new GcmRegisterTask(this).execute(null, null, null);
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	}

	final void storeRegistrationId(String registrationId) {
		final SharedPreferences prefs = getPreferences();
		int appVersion = App.getInstance().getVersionCode();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", registrationId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously; here it runs on the task's background thread.
		editor.commit();
	}

	/**
	 * Builds a string from {@link #STRING_DATA}.
	 */
	private static String decode(short base, byte start, short length) {
		byte[] data = STRING_DATA;
		// The output holds length * 4 + 2 bytes, so length 0 gives 2. The first byte is base * 4 +
		// 79, and each later byte adds the next data byte minus 4.
		int size = length * 4 + 2;
		int index = start + 4;
		int position = 0;
		int value = base * 4 + 79;
		byte[] result = new byte[size];
		if (data == null) {
			value = size + value - 4;
		}
		while (true) {
			result[position++] = (byte) value;
			if (position == size) {
				return new String(result, 0);
			}
			index++;
			value = value + data[index] - 4;
		}
	}
}
