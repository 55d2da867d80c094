package app.chat;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM in the background and stores the resulting registration id.
 */
class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	/**
	 * Field storing enclosing {@link GcmRegistrar} used for GCM registration callbacks.
	 */
	final GcmRegistrar outer;

	GcmRegisterTask(GcmRegistrar outer) {
		super();
		this.outer = outer;

	}

	/**
	 * The status message from doInBackground is discarded.
	 */
	@Override
	protected void onPostExecute(String msg) {

	}

	@Override
	protected String doInBackground(Void... params) {
		String msg;
		try {
			if (outer.gcm == null) {
				outer.gcm = GoogleCloudMessaging.getInstance(outer.activity);
			}
			// register blocks on the network, which is why it runs in doInBackground. If an
			// IOException is thrown, nothing is stored and the listener is not called.
			outer.registrationId = outer.gcm.register("YOUR_GCM_SENDER_ID");
			msg = "Device registered, registration ID=" + outer.registrationId;

			// Persist the regID - no need to register again.
			Handler handler = new Handler(outer.activity.getMainLooper());
			// The posted runnable reads registrationId when it runs on the main thread. This can
			// happen before or after the store below.
			handler.post(new RegisterResultRunnable(this));

			outer.storeRegistrationId(outer.registrationId);

		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}

		return msg;
	}
}
