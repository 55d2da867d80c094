/*
 * Runs phone-number verification for the chat app. It guesses the user's country from the
 * carrier's MCC and checks the typed number against per-country rules. It then creates a
 * five-digit code locally, has the server send it by SMS, and compares what the user types back
 * with that code. A single button moves through get-code, verify and resend modes, and its label
 * is the only record of which step the screen is in. Nested AsyncTasks post form data through
 * NetworkUtils.postForm and handle three outcomes on the UI thread: a new number, a returning
 * device, or a number owned by another device. Their results go into UserPrefs, and the activity
 * then moves on to RegisterActivityNew or MainActivity, or finishes.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import app.chat.BlockedCountries;
import app.chat.DialogUtils;
import app.chat.NetworkUtils;
import app.chat.MatchesTask;
import app.chat.UserInfoTask;
import app.chat.UpdateProfileTask;
import app.chat.CountdownPoster;
import app.chat.CountryPickerClickListener;
import app.chat.PhoneTextWatcher;
import app.chat.ResetDataClickListener;
import app.chat.ResendDialogCancelListener;
import app.chat.PhoneDialogClickListener;
import app.chat.ActionBarHeader;
import app.chat.UserPrefs;
import app.chat.NetworkChecker;
import app.chat.ChatConstants;
import app.chat.DeviceUtils;
import app.chat.CheckInCallback;
import app.chat.PhoneNumberActivityListener;
import app.chat.PhoneNumberCodeListener;
import app.chat.ChatDatabase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the get-code/verify/resend button itself; the country row has its own
 * listener, set in onCreate.
 */
public class PhoneNumberActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	public TextView countryCodeView;
	public TextView enterCodeLabel;
	public EditText phoneNumberField;
	public EditText verificationCodeField;
	public Button getCodeButton;
	RelativeLayout countryCodeLayout;
	public ChatDatabase sessionHelper;

	private String tag = this.getClass().getSimpleName();
	private long startTime = 0L;
	Timer timer = new Timer();
	private Handler handler = new Handler();

	/**
	 * These public countdown values are not set anywhere in this class, so they are left for
	 * collaborating classes to manage.
	 */
	public long pendingTimeout = 0;
	public long retryInterval = 0;
	public long ticksRemaining = 0;

	/**
	 * Each entry holds fields split by "__": [0] and [1] are shown together as the country label,
	 * [2] is a comma-separated list of MCCs, and [3] is the minimum length of the full number
	 * including the country prefix.
	 */
	String[] countryArrays;

	String errorCodeText = "";
	String verificationMessage = "";
	public Context activityContext;

	String androidId;
	String updateNumber;
	String fromFragment;

	public String fullNumber;
	public TextView label;
	boolean alreadyRegistered = false;
	String qbId = null;

	/**
	 * Mobile network code, taken from the characters after the first three of the operator string.
	 */
	int mobileNetworkCode = 0;
	/**
	 * Set only when the first three operator characters parse as an MCC; it locks the country row
	 * so the user cannot pick another country.
	 */
	boolean carrierDetected = false;

	String deleteUserImagesUrl = "http://server.example/deluserimages.php?data=";

	/**
	 * Holds the result of the connectivity check in onClick, not whether the number has been
	 * verified.
	 */
	Boolean verified = false;
	NetworkChecker accountManager;

	/**
	 * The locally generated code that the user's entry must match exactly; it stays empty until
	 * requestVerificationCode runs.
	 */
	public String generatedCode = "";
	/**
	 * The MCC used to look up the country; 0 means detection failed and makes
	 * requestVerificationCode reject the number.
	 */
	int countryCodeNumber = 310;
	String numberBuffer = "";
	String codeBuffer = "";
	boolean forceNew = false;
	public UserPrefs prefs;

	/**
	 * The runnable posted to handler by startCountdown; it is built with this activity so it can
	 * read the countdown state below.
	 */
	private Runnable timerTask = new CountdownPoster(this);

	/**
	 * These three static accessors let code outside the class read the countdown start time,
	 * handler and runnable.
	 */
	public static long getStartTime(PhoneNumberActivity activity) {
		return activity.startTime;
	}

	public static Handler getHandler(PhoneNumberActivity activity) {
		return activity.handler;
	}

	public static Runnable getTimerTask(PhoneNumberActivity activity) {
		return activity.timerTask;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded once so later dialogs can reuse the localized texts without looking them up
		// again.
		errorCodeText = getResources().getString(R.string.phone_verification_errcode);
		verificationMessage = getResources().getString(R.string.phone_verification_message);

		setContentView(R.layout.activity_register_number_layout);

		prefs = new UserPrefs(this);
		activityContext = this;

		Intent activityIntent = getIntent();
		updateNumber = activityIntent.getStringExtra("UpdateNumber");
		fromFragment = activityIntent.getStringExtra("FromFragment");
		// Set up the action bar before any view lookups; the "UpdateNumber" and "FromFragment"
		// extras read just above later steer continueRegistration and onBackPressed.
		showSetupDialog();

		countryArrays = getResources().getStringArray(R.array.country_arrays);

		// The ANDROID_ID read here is not used by any network call in this class, which hash
		// DeviceUtils.getDeviceUuid instead.
		androidId = Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		countryCodeView = (TextView) findViewById(R.id.textView_countrycode);
		enterCodeLabel = (TextView) findViewById(R.id.textView_entercode);
		phoneNumberField = (EditText) findViewById(R.id.editText_phonenumber);
		verificationCodeField = (EditText) findViewById(R.id.editText_verificationcode);
		getCodeButton = (Button) findViewById(R.id.button_getverifyresend);
		label = (TextView) findViewById(R.id.label_textview);
		countryCodeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_countrycode);
		getCodeButton.setOnClickListener(this);

		sessionHelper = ChatDatabase.getInstance(this);

		countryCodeLayout
				.setOnClickListener(new CountryPickerClickListener(this));

		// To identify country from MMC code
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();

			// The operator string is MCC followed by MNC, for example "310260" gives MCC 310 and
			// MNC 260. An empty or short string makes the substring throw, so countryCodeNumber
			// becomes 0.
			if (networkOperator != null) {
				try {
					countryCodeNumber = Integer.parseInt(networkOperator.substring(0, 3));
					carrierDetected = true;
				} catch (Exception e) {
					countryCodeNumber = 0;
				}

				// This parse sits outside the inner try, so a bad MNC is caught by the outer catch
				// and leaves carrierDetected and countryCodeNumber as already set.
				mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
			} else {
				countryCodeNumber = 0;
			}
		} catch (Exception e) {
		}

		if (carrierDetected) {
			countryCodeLayout.setClickable(false);
		} else {
			countryCodeLayout.setClickable(true);
		}

		boolean found = false;

		// Linear search for the first country whose MCC list holds countryCodeNumber. With the
		// list "310,311" and MCC 311, the second entry matches, and that country's index is stored
		// as the selected country.
		for (int countryIndex = 0; countryIndex < countryArrays.length && !found; ++countryIndex) {
			String[] countryParts = countryArrays[countryIndex].split("__");
			String[] mccCodes = countryParts[2].trim().split(",");

			for (int codeIndex = 0; codeIndex < mccCodes.length; ++codeIndex) {
				if (mccCodes[codeIndex].trim().equals(String.valueOf(countryCodeNumber))) {
					countryCodeView.setText(countryParts[0].trim() + " " + countryParts[1]);
					prefs.setSelectedCountry(String.valueOf(countryIndex));
					found = true;
					// The break only leaves the inner loop; the found flag stops the outer loop.
					break;
				} else if (countryIndex == countryArrays.length - 1
						&& codeIndex == mccCodes.length - 1) {
					// No country matched the MCC, fall back to a default entry
					countryParts = countryArrays[149].split("__");
					countryCodeView.setText(countryParts[0].trim() + " "
							+ countryParts[1].trim());
					prefs.setSelectedCountry(String.valueOf(149));
				}
			}
		}

		phoneNumberField.addTextChangedListener(new PhoneTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		// The button label acts as a state machine: get code, then verify, then resend after a
		// failure path changes the label elsewhere.
		switch (v.getId()) {
		case R.id.button_getverifyresend: {
			if (getCodeButton.getText().toString()
					.equals(getResources().getString(R.string.getcode))) {
				requestVerificationCode();
			} else if (getCodeButton.getText().toString()
					.equals(getResources().getString(R.string.verify))) {

				accountManager = new NetworkChecker(App.getAppContext());
				// Verification needs connectivity, because continueRegistration may start network
				// tasks.
				verified = accountManager.isConnected();

				if (verified) {
					// A wrong code does nothing, with no message, and the user can try again.
					if (verificationCodeField.getText().toString()
							.equals(generatedCode)) {
						// The decoded value is stored as the number-verified flag, and the same
						// decode is repeated in continueRegistration and onBackPressed.
						byte keyByte = encodedKey[5];
						prefs.setIsNumberVerified(decodeBytes(keyByte, keyByte,
								(byte) (keyByte - 1)).intern());
						prefs.setPhoneNumber(fullNumber);

						continueRegistration(fullNumber, forceNew);

					}
				} else {
					DialogUtils.showMessageDialog(getResources().getString(
							R.string.error), getResources().getString(
							R.string.nointernetconnection), this);
				}
			} else if (getCodeButton.getText().toString().trim()
					.equals(getResources().getString(R.string.resend).trim())) {
				requestVerificationCode();
			}
		}
		}
	}

	/**
	 * Builds five characters, each drawn independently from the ten digits through the shared
	 * SecureRandom. Leading zeros are kept, so a result like "04719" is possible and stays five
	 * characters long.
	 */
	public String generateCode() {

		int len = 5;
		String chars = "0123456789";
		StringBuilder SB = new StringBuilder(len);

		for (int indx = 0; indx < len; indx++) {
			SB.append(chars.charAt(PhoneNumberActivity.random.nextInt(chars
					.length())));
		}

		return SB.toString();
	}

	/**
	 * Validates the typed number and, if it passes, shows the verification prompt, starts the
	 * countdown, locks the field, creates the code and switches the button to verify mode. Each
	 * validation failure shows the same phonenumberVadidation error.
	 */
	public void requestVerificationCode() {
		String countryPrefix = countryCodeView.getText().toString().trim();
		// Takes the prefix from the country label, from "+" up to ")". A label ending in "(+1)"
		// gives "+1", and the "+" is then stripped to leave "1". A label without both characters
		// makes indexOf return -1 and the substring throw.
		countryPrefix = countryPrefix.substring(countryPrefix.indexOf("+"), countryPrefix.indexOf(")"));

		if (countryPrefix.substring(0, 1).equals("+")) {
			countryPrefix = countryPrefix.substring(1);
		}

		// The stored number is prefix plus digits with no "+", the same form fullNumber is built
		// in, so this compares like with like.
		if (prefs.getPhoneNumber().equals(countryPrefix + phoneNumberField.getText().toString().trim())) {
			showTaggedDialog(
					getResources().getString(R.string.alreadexist),
					getResources().getString(
							R.string.alreadyregisterinsamedevice), "samenumber");
		} else if (countryCodeView.getText().toString().length() > 1) {
			if (phoneNumberField.getText().toString().length() > 5) {
				// The local name hides the field, so this.phoneNumberField is used for the view.
				// The typed text goes through three NetworkUtils helpers and is written back so
				// the user sees the form that gets sent.
				String phoneNumberField = NetworkUtils.stripLeadingZeros(NetworkUtils.digitsOnly(NetworkUtils.toAsciiDigits(this.phoneNumberField.getText().toString().trim())));
				this.phoneNumberField.setText(phoneNumberField);

				fullNumber = countryPrefix + phoneNumberField;
				// The selected-country index in prefs picks the entry whose field [3] gives the
				// minimum full-number length.
				int countryIndex = Integer.parseInt(PhoneNumberActivity.this.prefs
						.getSelectedCountry());
				String[] sTempArray = PhoneNumberActivity.this.countryArrays[countryIndex]
						.split("__");

				if (countryCodeNumber == 0) {
					DialogUtils.showMessageDialog(PhoneNumberActivity.this
							.getResources()
							.getString(R.string.error), PhoneNumberActivity.this
							.getResources().getString(
									R.string.phonenumberVadidation),
							PhoneNumberActivity.this);
				} else {
					// For example, a minimum of 11 with prefix "1" and a ten-digit number gives
					// length 11, which passes.
					if (fullNumber.length() >= Integer
							.parseInt(sTempArray[3])) {

						// Two block lists are checked: one by detected MCC and one by selected
						// country index, which is compared as a string.
						if (Arrays.asList(BlockedCountries.mccCodes)
								.contains(countryCodeNumber)) {
							DialogUtils
									.showMessageDialog(
											PhoneNumberActivity.this
													.getResources().getString(
															R.string.error),
											PhoneNumberActivity.this
													.getResources()
													.getString(
															R.string.phonenumberVadidation),
											PhoneNumberActivity.this);
						} else if (Arrays.asList(BlockedCountries.countryIndexes)
								.contains(String.valueOf(countryIndex))) {
							DialogUtils
									.showMessageDialog(
											PhoneNumberActivity.this
													.getResources().getString(
															R.string.error),
											PhoneNumberActivity.this
													.getResources()
													.getString(
															R.string.phonenumberVadidation),
											PhoneNumberActivity.this);
						} else {
							enterCodeLabel.setVisibility(View.VISIBLE);
							verificationCodeField
									.setVisibility(View.VISIBLE);

							showTaggedDialog(
									getResources()
											.getString(
													R.string.phone_verification_title),
									verificationMessage, "getcode");

							// The countdown starts before the code exists, but both happen in the
							// same click, so generatedCode is set before any verify click can read
							// it.
							startCountdown();
							this.phoneNumberField.setEnabled(false);

							generatedCode = generateCode();

							label.setVisibility(View.GONE);
							getCodeButton.setText(getResources().getString(
									R.string.verify));
						}
					} else {
						DialogUtils
								.showMessageDialog(
										PhoneNumberActivity.this
												.getResources()
												.getString(R.string.error),
										PhoneNumberActivity.this
												.getResources()
												.getString(
														R.string.phonenumberVadidation),
										PhoneNumberActivity.this);
					}
				}
			} else {
				DialogUtils.showMessageDialog(PhoneNumberActivity.this
						.getResources()
						.getString(R.string.error), PhoneNumberActivity.this
						.getResources()
						.getString(R.string.phonenumberVadidation),
						PhoneNumberActivity.this);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String countryName;
		// retrieve the result returned by country picker activity
		switch (requestCode) {
		case (1): {
			if (resultCode == Activity.RESULT_OK) {
				countryName = data.getExtras().getString("result");
				countryCodeView.setText(countryName);
				countryCodeNumber = Integer.parseInt(countryArrays[Integer.parseInt(prefs.getSelectedCountry())]
						.split("__")[2].split(",")[0].trim());
				// Resetting the label to get-code throws away any code in progress, so a new
				// country always needs a new code.
				getCodeButton.setText(getResources().getString(R.string.getcode));
				countryCodeView.getText().toString().trim();
			}
			break;
		}
		}
	}

	/**
	 * Non-cancelable yes/no dialog. Yes goes to ResetDataClickListener and No to
	 * ResendDialogCancelListener, and each receives this activity.
	 */
	void showConfirmDialog(String Title, String Text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(Title);
		builder.setMessage(Text)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.dlg_yes),
						new ResetDataClickListener(this))
				.setNegativeButton(getResources().getString(R.string.dlg_no),
						new ResendDialogCancelListener(this));
		AlertDialog dialog = builder.show();
		DialogUtils.applyDividerColor(this, dialog);
	}

	/**
	 * The dialogTag is passed to PhoneDialogClickListener so one OK handler can act differently
	 * for "samenumber" and "getcode".
	 */
	public void showTaggedDialog(String title, String message, String dialogTag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.OK), new PhoneDialogClickListener(this, dialogTag));
		AlertDialog dialog = builder.show();
		DialogUtils.applyDividerColor(this, dialog);
	}

	@Override
	public void onBackPressed() {
		// Back is allowed only when the FromFragment extra equals the decoded value; otherwise the
		// press is ignored and the user cannot leave the screen this way.
		if (fromFragment != null && fromFragment.equals(decodeBytes(encodedKey[5], encodedKey[5], (byte) (encodedKey[5] - 1)).intern())) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the java.util.Timer field.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Records the uptime base and posts timerTask at once on the main-thread handler.
	 */
	public void startCountdown() {
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(timerTask, 0);
	}

	/**
	 * Chooses the next step. A known qbId with no update request runs the server check-in. A plain
	 * registration marks the number verified and opens RegisterActivityNew. An update of a number
	 * found to exist elsewhere opens RegisterActivityNew too. Any other update posts the new
	 * number through UpdateNumberTask with the stored table key A.
	 */
	public void continueRegistration(String fullNumber, boolean exists) {
		if (qbId != null && updateNumber == null) {
			submitNumberCheck(qbId);
		} else if (updateNumber == null) {
			byte keyByte = encodedKey[5];
			prefs.setIsNumberVerified(decodeBytes(keyByte, keyByte, (byte) (keyByte - 1)).intern());
			// Uses the field rather than the parameter, so the value saved is the number built in
			// requestVerificationCode.
			prefs.setPhoneNumber(this.fullNumber);
			Intent registerActivityIntent = new Intent(this,
					RegisterActivityNew.class);
			startActivity(registerActivityIntent);

			((Activity) activityContext).finish();
		} else if (updateNumber != null && alreadyRegistered) {
			Intent registerActivityIntent = new Intent(this,
					RegisterActivityNew.class);
			startActivity(registerActivityIntent);

			((Activity) activityContext).finish();
		} else {
			new UpdateNumberTask(this).execute(new String[]{fullNumber,
					prefs.getTableKeyA()});
		}
	}

	void submitNumberCheck(String existingQbId) {
		App.getInstance().showProgress(this);
		// Here the decode uses encodedKey[5] minus one for the seeds and encodedKey[5] for the
		// value, the opposite of the verified-flag decode.
		byte keyByte = (byte) (encodedKey[5] - 1);
		// The CheckInCallback keeps existingQbId so the result can be matched to that account. The
		// qbId goes into both of the first two arguments, followed by the hashed device UUID.
		new UserInfoTask(this, decodeBytes(keyByte, keyByte, encodedKey[5]).intern(), new CheckInCallback(this, existingQbId))
				.execute(new String[]{existingQbId, existingQbId, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});
	}

	/**
	 * Posts the SMS request to the server and reacts to a rate-limit style answer by hiding code
	 * entry. It is started from VerificationTask when the server reports the number as new.
	 */
	public class SendCodeTask extends AsyncTask {
		String phoneNumber;
		List<NameValuePair> postParams;
		Context context;
		boolean failed = false;
		String response;

		String hashedNumber;
		String carrierCode;
		String message;
		String code;
		/**
		 * Difference table read by this class's decodeBytes; each entry sets the change from one
		 * character to the next.
		 */
		private static final byte[] encodedBytes = {9, -19, -13, 7, 14, 3, -1, -3, -12, 18, -12, 11, 1, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, 5, -4, 8, -18, 7, 0, -7, 74, -52, -11, 3, 63, -49, -10, 8, -18, 16, -9, 69, -61, -11, 7, 70, -65, 9, -7, 44, -56, 11, 48, 8, -4, 1, 15, -8, 11, -8, 9, 0, 12, 7, -19, 8, -17, 12, -2, 7, -19, 7, -19, 1, -1, -16, 12, -5, 2, 1, -5, 13, 6, -12, 12, -20};
		private static int keyOffset = 24;


		public SendCodeTask(String phoneNumber, String message, String code) {
			this.phoneNumber = phoneNumber;
			this.message = message;
			this.code = code;

			// Derived from the phone number through two NetworkUtils helpers, then sent as a form
			// field.
			hashedNumber = NetworkUtils.mccToCountryCode(NetworkUtils
					.getCountryCode(phoneNumber));

			try {
				TelephonyManager telephonyManager = (TelephonyManager) PhoneNumberActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = telephonyManager.getNetworkOperator();

				if (networkOperator != null) {
					try {
						// The part after the MCC is sent as the carrier field. If networkOperator
						// is null, carrierCode stays null.
						carrierCode = networkOperator.substring(3);
					} catch (Exception e) {
						carrierCode = decodeBytes(encodedBytes[33], encodedBytes[87], encodedBytes[33]);
					}
				}
			} catch (Exception e) {
				carrierCode = decodeBytes(encodedBytes[33], encodedBytes[87], encodedBytes[33]);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list on each run keeps parameters from building up if the task object were
			// reused.
			postParams = new ArrayList<NameValuePair>();
			failed = false;
			App.getInstance().showProgress(PhoneNumberActivity.this);
		}

		@Override
		protected Object doInBackground(Object... args) {
			try {
				// Eight form pairs go out: the hashed device UUID, a fixed value, the full number,
				// the SMS text, another fixed value, the code, and the two carrier-derived fields.
				// Keys and the endpoint are produced by decodeBytes.
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[87], encodedBytes[61], (byte) -encodedBytes[55]), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[87], encodedBytes[87], (byte) -encodedBytes[40]), decodeBytes(encodedBytes[15], (byte) keyOffset, (short) 67)));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[3], (byte) 81, (short) 66), phoneNumber));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[87], encodedBytes[33], (byte) -encodedBytes[47]), message));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[5], encodedBytes[0], (byte) (encodedBytes[0] | 0x32)), decodeBytes((byte) -encodedBytes[29], (byte) ((byte) -encodedBytes[29] | 0x1b), (byte) (keyOffset | 0x23))));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[5], (byte) (encodedBytes[5] | 0x18), (byte) (encodedBytes[39] + 1)), code));


				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[83], encodedBytes[23], (byte) -encodedBytes[47]), hashedNumber));
				postParams.add(new BasicNameValuePair(decodeBytes(encodedBytes[83], (byte) -encodedBytes[1], (byte) -encodedBytes[47]), carrierCode));

				response = NetworkUtils.postForm(context, decodeBytes((byte) 41, (byte) 72, (byte) -encodedBytes[55]), postParams);
			} catch (Exception e) {
				// Any exception while building or posting marks failure, and onPostExecute shows
				// the no-connection dialog instead of parsing.
				failed = true;
			}

			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			String responseText = (String) result;

			super.onPostExecute(responseText);
			App.getInstance().hideProgress();

			if (failed) {
				DialogUtils.showMessageDialog(getResources().getString(R.string.error),
						getResources().getString(R.string.nointernetconnection), PhoneNumberActivity.this);
				return;
			}

			try {
				JSONObject json = new JSONObject(responseText);

				// Only one answer is handled: a response whose field equals the decoded value
				// shows the sent_many_sms error and hides code entry. Other responses and JSON
				// parse errors leave the screen as it is.
				if (json != null
						&& json.has(decodeBytes(encodedBytes[83], (byte) -encodedBytes[71], (byte) ((byte) -encodedBytes[71] | 0x2a)))
						&& json.getString(decodeBytes(encodedBytes[83], (byte) -encodedBytes[71], (byte) ((byte) -encodedBytes[71] | 0x2a))).equals(
						decodeBytes(encodedBytes[33], encodedBytes[87], encodedBytes[5]))) {
					DialogUtils.showMessageDialog(getResources().getString(R.string.error),
							getResources().getString(R.string.sent_many_sms), PhoneNumberActivity.this);
					enterCodeLabel.setVisibility(View.INVISIBLE);
					verificationCodeField.setVisibility(View.INVISIBLE);
				}

			} catch (JSONException ex) {

			}
		}

		// Decodes a string from the encoded table
		private static String decodeBytes(byte lengthSeed, byte indexSeed, short valueSeed) {
			byte[] table = encodedBytes;
			int value = valueSeed + 48;
			int length = lengthSeed + 1;
			int position = 0;
			int index = 85 - indexSeed;
			byte[] decoded = new byte[length];
			int last = length - 1;
			if (table == null) {
				index++;
				value = last + -value + 1;
			}
			while (true) {
				decoded[position] = (byte) value;
				if (position++ == last) {
					return new String(decoded, 0).intern();
				}
				byte step = table[index];
				index++;
				value = value + -step + 1;
			}
		}

	}

	/**
	 * Sends the hashed device UUID, a fixed value and the code to the server, then branches on
	 * whether the number is new, belongs to this device, or belongs to someone else.
	 */
	public class VerificationTask extends AsyncTask {
		String response;
		List<NameValuePair> postParams;
		Context context;
		boolean failed = false;
		String enteredCode;
		private static final byte[] encodedBytes = {66, -87, -34, 74, -7, 19, -8, 17, -12, 2, -7, 19, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 24, 38, -3, -9, -55, 19, 36, -4, -3, 7, -30, 38, -9, -12, 2, 12, -68, -6, -7, 7, 2, -14, 11, -9, -9, 6, -2, -10, 8, -13, 15, -3, 14, -7, -13, 15, -66, 1, 16, -12, 5, -2, -1, 14, -8, -1, -6};
		private static int keyOffset = 51;

		public VerificationTask(String enteredCode) {
			this.enteredCode = enteredCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			postParams = new ArrayList<NameValuePair>();
			failed = false;
			App.getInstance().showProgress(PhoneNumberActivity.this);
		}

		@Override
		protected Object doInBackground(Object... args) {
			// The arguments are cast to String[] but ignored; the task uses only enteredCode from
			// its constructor.
			return sendVerification((String[]) args);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleVerificationResponse((String) result);
		}

		protected String sendVerification(String... fileNames) {
			try {
				postParams.add(new BasicNameValuePair(decodeBytes((byte) 45, (byte) encodedBytes[83], (byte) encodedBytes[74]), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));

				postParams.add(new BasicNameValuePair(decodeBytes((byte) 45, (byte) 78, (byte) encodedBytes[76]), decodeBytes((byte) 45, (byte) (encodedBytes[19] + 1), (byte) -encodedBytes[49])));
				postParams.add(new BasicNameValuePair(decodeBytes((byte) 44, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[83] - 1)), enteredCode));

				response = NetworkUtils.postForm(context, decodeBytes((byte) (encodedBytes[83] - 1), (byte) encodedBytes[27], (byte) encodedBytes[74]), postParams);

			} catch (Exception e) {
				failed = true;
			}

			return response;
		}

		protected void handleVerificationResponse(String result) {

			JSONObject json;

			// Calls AsyncTask's own onPostExecute, not the override, so this method does not call
			// itself.
			super.onPostExecute(result);
			App.getInstance().hideProgress();

			if (failed) {
				DialogUtils.showMessageDialog(getResources().getString(R.string.error),
						getResources().getString(R.string.nointernetconnection), PhoneNumberActivity.this);
				return;
			}

			try {
				json = new JSONObject((String) result);
				// Two fixed keys, "hash" and "qbid", must all be present. If any is missing,
				// nothing happens beyond hiding the progress. The fifth key read for the URI is
				// not checked, so its absence throws JSONException and shows key_reg_failed.
				if (json != null
						&& json.has(decodeBytes((byte) (keyOffset - 2), (byte) encodedBytes[13], (byte) encodedBytes[86]))
						&& json.has("hash")
						&& json.has("qbid")
						&& json.has(decodeBytes((byte) (keyOffset - 4), (byte) 84, (byte) encodedBytes[76]))) {
					String successCode = json.getString(decodeBytes((byte) (keyOffset - 2), (byte) encodedBytes[13], (byte) encodedBytes[86]));
					String receivedHash = json.getString("hash");
					String receivedQbId = json.getString("qbid");
					String key = json.getString(decodeBytes((byte) (keyOffset - 4), (byte) 84, (byte) encodedBytes[76]));
					final String uriString = Uri.decode(json.getString(decodeBytes((byte) 44, (byte) -encodedBytes[16], (byte) encodedBytes[9])));

					// The key, qbid and hash are saved before branching, so every outcome leaves
					// them in prefs.
					prefs.setTableKeyB(key);

					prefs.setToDeleteQbid(receivedQbId);
					prefs.setToDeleteHasKey(receivedHash);

					// When all four values equal the same decoded value, the server does not know
					// the number, so the code SMS is sent.
					if (successCode.equals(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2))) && receivedHash.equals(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2))) && receivedQbId.equals(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2))) && key.equals(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2)))) {
						alreadyRegistered = false;

						prefs.setIsOtherUserNumber(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2)));

						String fullMessage = getResources().getString(R.string.key_verif_code) + " " + generatedCode;
						new SendCodeTask(fullNumber, fullMessage, generatedCode).execute(new String[0]);
					} else if (receivedHash.equals(DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()))) {

						phoneNumberField.setEnabled(true);
						prefs.setTableKeyA(key);
						qbId = receivedQbId;

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.key_wlc_back), Toast.LENGTH_SHORT).show();

						boolean found = false;

						// Repeats the MCC-to-country search from onCreate, without touching the
						// label, so the saved selection matches the detected carrier.
						for (int countryIndex = 0; countryIndex < countryArrays.length && !found; ++countryIndex) {
							String[] countryParts = countryArrays[countryIndex].split("__");
							String[] mccCodes = countryParts[2].trim().split(",");

							for (int codeIndex = 0; codeIndex < mccCodes.length; ++codeIndex) {
								if (mccCodes[codeIndex].trim().equals(String.valueOf(countryCodeNumber))) {
									prefs.setSelectedCountry(String.valueOf(countryIndex));
									found = true;
									break;
								} else if (countryIndex == countryArrays.length - 1
										&& codeIndex == mccCodes.length - 1) {
									countryParts = countryArrays[149].split("__");
									prefs.setSelectedCountry(String.valueOf(149));
								}
							}
						}
						prefs.setTableKeyA(key);
						prefs.saveCredentials(uriString, key, decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) (encodedBytes[0] - 2)));
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.key_wlc_back), Toast.LENGTH_SHORT).show();
						new UpdateProfileTask(PhoneNumberActivity.this, new PhoneNumberCodeListener(this)).execute(new String[]{PhoneNumberActivity.this.prefs.getTableKeyA(), ChatConstants.PROFILE_ACTION, ChatConstants.DEFAULT_NAME, ChatConstants.DEFAULT_STATUS, ChatConstants.DEFAULT_GENDER, ChatConstants.DEFAULT_AGE, ChatConstants.DEFAULT_COUNTRY, ChatConstants.DEFAULT_CITY, ChatConstants.DEFAULT_ABOUT, ChatConstants.DEFAULT_INTERESTS, ChatConstants.DEFAULT_PHOTO, ChatConstants.DEFAULT_LANGUAGE, ChatConstants.DEFAULT_LOOKING_FOR, ChatConstants.DEFAULT_VISIBILITY});
						PhoneNumberActivity.this.prefs.saveProfile(ChatConstants.DEFAULT_NAME, ChatConstants.DEFAULT_STATUS, ChatConstants.DEFAULT_GENDER, ChatConstants.DEFAULT_AGE, ChatConstants.DEFAULT_COUNTRY, ChatConstants.DEFAULT_CITY, ChatConstants.DEFAULT_ABOUT, ChatConstants.DEFAULT_INTERESTS, ChatConstants.DEFAULT_PHOTO, ChatConstants.DEFAULT_VISIBILITY, ChatConstants.DEFAULT_LANGUAGE, ChatConstants.DEFAULT_LOOKING_FOR);
						PhoneNumberActivity.this.prefs.setVoiceAlert(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) -encodedBytes[33]));
						PhoneNumberActivity.this.prefs.setVibrateAlert(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) -encodedBytes[33]));
						PhoneNumberActivity.this.prefs.setAlertMode("Always Alert");
						PhoneNumberActivity.this.prefs.setIsUserRegistered(decodeBytes((byte) keyOffset, (byte) (encodedBytes[0] - 1), (byte) -encodedBytes[33]));
						PhoneNumberActivity.this.prefs.setPhoneNumber(enteredCode);
						PhoneNumberActivity.this.prefs.setIsStopUser(null);
						Intent regIntent = new Intent( PhoneNumberActivity.this, MainActivity.class);
						PhoneNumberActivity.this.startActivity(regIntent);
						PhoneNumberActivity.this.finish();

					} else {
						// The number exists under another device hash, so the user is asked
						// through the yes/no dialog.
						alreadyRegistered = true;

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.key_nbr_exist), Toast.LENGTH_SHORT).show();
						showConfirmDialog(getResources().getString(R.string.alreadexist), getResources().getString(R.string.alreadexistonweb));
					}

					// Runs after any of the three branches, re-enabling the button even when this
					// activity has already been finished.
					getCodeButton.setEnabled(true);
					return;
				}

			} catch (JSONException jsonErr) {
				DialogUtils.showMessageDialog(getResources().getString(R.string.error),
						getResources().getString(R.string.key_reg_failed), PhoneNumberActivity.this);
			}
		}

		// Decodes a string from the encoded table
		private static String decodeBytes(int lengthSeed, int indexSeed, byte valueSeed) {
			int length = 52 - lengthSeed;
			int value = 112 - valueSeed;
			int position = 0;
			byte[] table = encodedBytes;
			int index = indexSeed + 4;
			byte[] decoded = new byte[length];
			if (table == null) {
				value = length + value + 1;
			}
			while (true) {
				index++;
				decoded[position++] = (byte) value;
				if (position == length) {
					return new String(decoded, 0).intern();
				}
				value = value + table[index] + 1;
			}
		}
	}

	/**
	 * Posts a changed number for an account, using an action value, the new number, the hashed
	 * device UUID and table key A. On a recognized reply it marks the number verified and closes
	 * the screen.
	 */
	class UpdateNumberTask extends AsyncTask {
		String tag = MatchesTask.class.getSimpleName();
		boolean failed = false;
		List<NameValuePair> postParams;
		Context context;
		String response;
		private static final byte[] encodedBytes = {109, -104, 117, 103, -7, 19, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 22, 34, 8, 0, 0, -70, 37, -6, -13, 9, -32, 1, 16, -12, 5, -2, -1, 14, -8, -1, -6};
		private static int keyOffset = 160;

		public UpdateNumberTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			postParams = new ArrayList<NameValuePair>();
			failed = false;
		}

		@Override
		protected Object doInBackground(Object... args) {
			// args[0] is the new full number and args[1] is table key A, as passed by
			// continueRegistration.
			return updateNumber((String[]) args);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUpdateResponse((String) result);
		}

		protected String updateNumber(String... fileNames) {
			try {
				postParams.add(new BasicNameValuePair(decodeBytes((byte) -encodedBytes[35], (byte) -encodedBytes[35], 48), "updnbr1"));
				postParams.add(new BasicNameValuePair("newnumber", fileNames[0]));
				postParams.add(new BasicNameValuePair("hsec", DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));
				postParams.add(new BasicNameValuePair(decodeBytes((byte) (encodedBytes[54] - 1), encodedBytes[43], (byte) (encodedBytes[43] | 0x30)), fileNames[1]));

				response = NetworkUtils.postForm(context, decodeBytes((byte) 45, (byte) (encodedBytes[28] - 1), (byte) encodedBytes[36]), postParams);

			} catch (Exception e) {
				failed = true;
			}

			return response;
		}

		protected void handleUpdateResponse(String result) {
			JSONObject json;

			super.onPostExecute(result);

			// A failed post returns silently; this task shows no progress UI, so there is nothing
			// to hide.
			if (failed) return;

			try {
				json = new JSONObject((String) result);
				// The field's presence alone counts as success; its value is read and discarded.
				if (json != null
						&& json.has(decodeBytes(encodedBytes[9], (byte) (encodedBytes[28] + 1), (byte) -encodedBytes[10]))) {
					json.getString(decodeBytes(encodedBytes[9], (byte) (encodedBytes[28] + 1), (byte) -encodedBytes[10]));
					prefs.setIsNumberVerified(decodeBytes(encodedBytes[43], (byte) -encodedBytes[35], encodedBytes[43]));
					prefs.setPhoneNumber(fullNumber);
					((Activity) activityContext).finish();
				}

			} catch (JSONException jsonErr) {
			}

		}

		// Decodes a string from the encoded table
		private static String decodeBytes(byte lengthSeed, byte indexSeed, int valueSeed) {
			int position = -1;
			int index = 56 - indexSeed;
			byte[] table = encodedBytes;
			int value = valueSeed + 49;
			int length = lengthSeed + 1;
			byte[] decoded = new byte[length];
			int last = length - 1;
			if (table == null) {
				value = index + value + 1;
			}
			while (true) {
				index++;
				position++;
				decoded[position] = (byte) value;
				if (position == last) {
					return new String(decoded, 0).intern();
				}
				value = value + table[index] + 1;
			}
		}
	}



		/**
		 * Installs the action bar header titled chat_setup, with PhoneNumberActivityListener
		 * handling its events. It is called from onCreate before the views are looked up.
		 */
		public void showSetupDialog() {
			new ActionBarHeader(this, getSupportActionBar(), getResources()
					.getString(R.string.chat_setup), null, null, 0, new PhoneNumberActivityListener(this));
		}

	// Decodes a string from the encoded key table
	private static String decodeBytes(short indexSeed, short lengthSeed, int valueSeed) {
		int position = 0;
		int value = valueSeed * 55 + 49;
		int index = indexSeed * 43 + 4;
		int length = 44 - lengthSeed * 43;
		byte[] table = encodedKey;
		byte[] decoded = new byte[length];
		if (table == null) {
			value = length + -index + 1;
			index++;
		}

		while (true) {
			decoded[position++] = (byte) value;
			if (position == length) {
				return new String(decoded, 0);
			}
			value = value + -table[index] + 1;
			index++;
		}
	}

	/**
	 * Shared difference table for the outer decodeBytes; element 5 also supplies the seeds used at
	 * every call site in the activity.
	 */
	private final static byte[] encodedKey = {36, 103, -69, -60, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, -2, 40, -23, -13, 13, 4, -8, 33};

	private static int seed = 238;
	/**
	 * Shared SecureRandom that generateCode draws each digit from.
	 */
	static Random random = new SecureRandom();
	}
