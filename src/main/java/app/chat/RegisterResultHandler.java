/*
 * Turns the registration server's answer into the next UI step. One result code opens the
 * agreement dialog, and two others hide progress and show an already-taken or already-reserved
 * alert. Any other result changes nothing, and the progress indicator stays up. onComplete hides
 * progress and shows a no-connection alert. The compared codes come from decode over the static
 * byte array.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Result handler on Registration screen.
 */
public class RegisterResultHandler implements ObjectCallback {
	private static final byte[] encodedStrings = {82, 101,   -113, 111};
	private static int seed = 56;
	final RegisterActivityNew activity;

	public RegisterResultHandler(RegisterActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		App.getInstance().hideProgress();
		activity.showAlert( activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.nointernetconnection), "");
	}

	/**
	 * A null result throws NullPointerException at the first comparison.
	 */
	@Override
	public void onResult(String result) {
		// This branch does not hide the progress indicator itself.
		if (result.equals(decode((short) 0, (byte) 0, (byte) -1).intern())) {
			activity.showAgreementDialog();
		}
		else if (result.equals(decode((short) 0, (byte) 2, (byte) -1).intern())) {
			App.getInstance().hideProgress();
			activity.showAlert( activity.getResources().getString(R.string.already_taken_title), activity.getResources().getString(R.string.already_taken_message), "");
		}
		else if (result.equals(decode((short) 0, (byte) 3, (byte) -1).intern())) {
			App.getInstance().hideProgress();
			activity.showAlert( activity.getResources().getString(R.string.already_reserved_title), activity.getResources().getString(R.string.already_reserved_message), "");
		}
	}


	/**
	 * Builds a string of 1 - 4*symbol bytes starting from 49 + n1. Each later byte subtracts the
	 * next array entry, read from index control + 5, so the differing n1 values give the three
	 * calls distinct codes.
	 */
	private static String decode(short symbol, byte n1, byte control)
	{
		int i = 49 + n1;
		int j = 1 - 4 * symbol;
		int k = 0;
		byte[] idx = encodedStrings;
		int index = control + 4;
		byte[] bytes = new byte[j];

		if (idx == null)
		{
			i = index + -j;
		}

		do
		{
			index += 1;
			bytes[k] = (byte)i;
			k++;

			if (k == bytes.length)
				return new String(bytes, 0);

			i = i + -idx[index];
		}
		while (true);

	}


	/**
	 * Object results are ignored; only string results and completion drive this screen.
	 */
	@Override
	public void onObjectResult(Object result) {
		
	}

}
