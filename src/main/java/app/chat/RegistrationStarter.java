/*
 * When the callback delivers its text, gathers the device UUID, the network's country and network
 * codes and the saved verification token, and starts a RegisterTask with them. reportMccMnc calls
 * its listeners before returning, so keyEight and keyNine are set before the argument array reads
 * them; that order must be kept.
 */
package app.chat;

import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Collects device and network data and starts the registration task.
 */
public class RegistrationStarter implements GcmRegistrationCallback {
	private static final byte[] encodedStrings = {66, -87,   -34, 74, 5,   -5, -6, 6};
	private static int seed = 188;
	final RegisterActivityNew activity;

	public RegistrationStarter(RegisterActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onText(String text) {
		String deviceId = DeviceUtils.getDeviceUuid();
		DeviceUtils.reportMccMnc(decode(0, (short) 1, (byte) 1).intern(), new MobileCountryCodeListener(this));
		DeviceUtils.reportMccMnc(decode(1, (short) 1, (byte) 1).intern(), new MobileNetworkCodeListener(this));

		String verificationToken = activity.prefs.getVerificationToken(); 
		// A missing or empty token is replaced by a decoded fallback, so the task never gets null
		// or "" in that slot.
		if(verificationToken == null || verificationToken.length() < 1) {
			verificationToken = decode(2, (short) 0, (byte) 0).intern();
		}

		// The device ID is sent hashed, as in ImageUploader.
		// RegisterTask.doInBackground casts its arguments to String[], so they go in as one.
		activity.new RegisterTask().execute(new String[]{activity.keyEight, activity.keyNine,DeviceUtils.sha1Hex(deviceId),activity.prefs.getPhoneNumber(),text, verificationToken});
	}

	/**
	 * Builds 2*juice + 1 bytes starting from 61*extrovert + 48. Each later byte subtracts
	 * encodedStrings[index] plus 5, with reading starting at command*2 + 4, so command picks where
	 * in the array each string begins.
	 */
	private static String decode(int command, short juice, byte extrovert)
	{
		int i = 2 * juice + 1;
		int j = 61 * extrovert + 48;
		int k = -1;
		byte[] idx = encodedStrings;
		int index = command * 2 + 4;
		byte[] bytes = new byte[i];

		if (idx == null)
		{
			j = j + -(i - 1) - 5;
			index++;
		}

		do
		{
			k += 1;
			bytes[k] = (byte)j;

			if (k == bytes.length - 1)
				return new String(bytes, 0);

			j = j + -idx[index] - 5;
			index++;
		}
		while (true);

	}

}
