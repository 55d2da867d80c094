/*
 * Shows the launch screen and decides where the user goes next: the main screen, registration or
 * phone number entry. onCreate reads the network's mobile country code into mcc and opens
 * UserPrefs, and it jumps straight to MainActivity when the stored verification flag and table key
 * both match a decoded constant. proceedFrom exposes proceed, which either routes directly or runs
 * AccountCheckTask. That task posts device data to a server off the UI thread. Back on the UI
 * thread it checks the JSON reply against decoded constants and the device hash, fills the
 * session, and starts the next activity.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.chat.ChatConstants;
import app.chat.DeviceUtils;
import app.chat.LauncherCallback;
import app.chat.LauncherOpenClickListener;
import app.chat.LauncherWebLinkClickListener;
import app.chat.NetworkUtils;
import app.chat.UpdateProfileTask;
import app.chat.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {


	Button goChatButton;
	TextView termsTextView;
	UserPrefs session ;
	/**
	 * Mobile country code parsed in onCreate; it stays 0 when the operator string is missing, too
	 * short or not numeric.
	 */
	int mcc;
	Boolean ready = false;

	static InputStream inputStream = null;
	static String phoneNumber= "";
	static String TAG = LauncherActivity.class.getSimpleName();



	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try{
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String simOperator = tm.getNetworkOperator();
			if (simOperator != null) {
				// The operator string starts with the three-digit country code, so "310260" gives
				// mcc 310. A shorter string makes substring throw, the empty catch swallows it,
				// and mcc keeps its default of 0.
				mcc = Integer.parseInt(simOperator.substring(0,3));
			}
		}catch (Exception e){

		}

		session = new UserPrefs(LauncherActivity.this);

		// finish does not return from onCreate, so the layout below is still inflated and its
		// listeners attached before the activity closes.
		if (session.getIsNumberVerified().equals(decode((byte)0, (short)0, 0).intern()) && session.getTableKeyA().equals(decode((byte)0, (short)0, 0).intern())){
			Intent i = new Intent(LauncherActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}

		setContentView(R.layout.activity_launcher);
		goChatButton = (Button) findViewById(R.id.button_go_chat);
		termsTextView = (TextView) findViewById(R.id.textView_termscondition);
		goChatButton.setOnClickListener(new LauncherOpenClickListener(this));
		termsTextView.setOnClickListener(new LauncherWebLinkClickListener(this));

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	/**
	 * Static entry point that lets code outside this class run the private proceed on a given
	 * instance.
	 */
	public static void proceedFrom(LauncherActivity a){
		a.proceed();
	}


	private void proceed(){

		if (session.getIsNumberVerified().equals(decode((byte)0, (short)0, 0).intern())) {
			Intent i = new Intent(LauncherActivity.this, RegisterActivityNew.class);
			startActivity(i);
			finish();
		}else if(!session.getIsNumberVerified().equals(decode((byte)0, (short)0, 0).intern())){
			if(DeviceUtils.hasCountryPrefix()){
				// The String[] is passed as the Object[] varargs array itself, which is why the
				// bridging doInBackground can cast it back to String[].
				new AccountCheckTask("dummynumber").execute(new String[0]);
			}else{
				Intent i = new Intent(LauncherActivity.this, PhoneNumberActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Async Task Check if user have account
	 * */
	public class AccountCheckTask extends AsyncTask {

		private static final byte[] textBytes = {112, 80, -2, 7, 7, -19, 8, -17, 12, -2, 7, -19, -11, 1, 5, -2, 58, 12, 1, -71,
				1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -24,
				-38, 3, 9, 55, -19, -36, 4, 3, -7, 30, -38, 9, 12, -2, -12, 68, 6, 7, -7, -2, 14, -11, 9, 9, -6, 2, 10,
				-8, 13, -15, 3, -14, 7, 13, -15, 66, -1, -16, 12, -5, 2, 1, -14, 8, 1, 6};
		private static int taskKey = 105;

		Context context;
		String number;
		String response;
		List<NameValuePair> params;
		boolean failed = false;

		public AccountCheckTask(String number) {
			this.number = number;
		}

		@Override
		protected Object doInBackground(Object... args) {
			// The raw AsyncTask hands in Object[], and this cast throws ClassCastException unless
			// execute received a String[].
			return doInBackground((String[]) args);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostExecute((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A fresh list and a cleared flag on each run mean parameters from an earlier
			// execution never leak into this request.
			params = new ArrayList<NameValuePair>();
			failed = false;

			App.getInstance().initConfig(LauncherActivity.this);

		}

		protected String doInBackground(String... args) {
			try {
				// Three form fields are sent. The first carries DeviceUtils.sha1Hex of the device
				// UUID, the same value the reply's hash is later compared with to recognise a
				// returning device.
				params.add(new BasicNameValuePair(decodeString(45, (short) 83, (byte) textBytes[6]), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));
				params.add(new BasicNameValuePair(decodeString(45, (byte) textBytes[41], (byte) -textBytes[76]), decodeString(45, (byte) textBytes[8], (byte) textBytes[49])));
				params.add(new BasicNameValuePair(decodeString(44, (byte) -textBytes[5], (byte) (textBytes[13] - 1)), DeviceUtils.getNormalizedPhoneNumber()));

				byte urlSeed = (byte) (textBytes[13] - 1);
				String actiongetgroupid = decodeString(urlSeed, (byte) (urlSeed | 0x4d), (byte) textBytes[6]);

				response = NetworkUtils.postForm(context, actiongetgroupid, params);	//send all strings to server and obtain reply
			} catch (Exception ee) {
				// On any exception response stays as it was, which for a new task is null.
				// onPostExecute then checks failed before it touches result.
				failed = true;
			}
			return response;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress indicator is hidden before the failure check, so it goes away on
			// success and on failure alike.
			App.getInstance().hideProgress();

			if (failed) {
				return;
			}

			try {

				String country_list_code[] = getResources().getStringArray(R.array.country_arrays);
				boolean isSet = false;

				JSONObject jsonObject = new JSONObject(result);
				// All four keys must be present, or nothing happens. A missing name key makes
				// getString throw, and the JSONException handler sends the user to enter a phone number.
				if (jsonObject != null && jsonObject.has(decodeString(49, (short) 85, (byte) textBytes[14])) && jsonObject.has("hash") && jsonObject.has("qbid") && jsonObject.has(decodeString(47, (byte) (textBytes[13] - 1), (byte) -textBytes[76]))) {
					String stringResult = jsonObject.getString(decodeString(49, (short) 85, (byte) textBytes[14]));
					String hashResult = jsonObject.getString("hash");
					String qbidResult = jsonObject.getString("qbid");
					String statusResult = jsonObject.getString(decodeString(47, (byte) (textBytes[13] - 1), (byte) -textBytes[76]));
					String userName = Uri.decode(jsonObject.getString(decodeString(44, (byte) textBytes[24], (byte) textBytes[72])));

					// All four reply values must equal one and the same decoded constant for the
					// registration route. Otherwise a matching device hash restores the account,
					// and anything else leads to phone number entry.
					if (stringResult.equals(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0))) && hashResult.equals(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0))) && qbidResult.equals(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0))) && statusResult.equals(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0)))) {
						// Each country entry is split on "__", and its third field lists
						// comma-separated codes. For an entry whose third field is "310,311" and
						// mcc 310, that entry's index is stored. If the last code of the last
						// entry still doesn't match, index 149 is stored, so the array needs at
						// least 150 entries and three fields in each.
						for (int x = 0; x < country_list_code.length && isSet == false; x++) {
							String mCountry[] = country_list_code[x].split("__");
							String mccStr[] = mCountry[2].trim().split(",");	//mcc values of this country
							for (int j = 0; j < mccStr.length; j++) {
								if (mccStr[j].trim().equals(String.valueOf(mcc))) {
									session.setSelectedCountry(String.valueOf(x));
									isSet = true;
									break;
								} else if (x == country_list_code.length - 1 && j == mccStr.length - 1) {
									String defaultCountry[] = country_list_code[149].split("__");
									session.setSelectedCountry(String.valueOf(149));
								}
							}
						}
						session.setIsOtherUserNumber(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0)));
						session.setPhoneNumber(DeviceUtils.getNormalizedPhoneNumber());
						Intent i = new Intent(LauncherActivity.this, RegisterActivityNew.class);
						startActivity(i);
						finish();
					} else if (hashResult.equals(DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()))) {    //if hashresult back from server response equals with your hash
						for (int x = 0; x < country_list_code.length && isSet == false; x++) {
							String mCountry[] = country_list_code[x].split("__");
							String mccStr[] = mCountry[2].trim().split(",");
							for (int j = 0; j < mccStr.length; j++) {
								if (mccStr[j].trim().equals(String.valueOf(mcc))) {
									session.setSelectedCountry(String.valueOf(x));

									isSet = true;
									break;
								} else if (x == country_list_code.length - 1 && j == mccStr.length - 1) {
									String defaultCountry[] = country_list_code[149].split("__");
									session.setSelectedCountry(String.valueOf(149));
								}
							}
						}
						// The reply's status value is stored as the table key, the same key
						// onCreate checks before it skips straight to MainActivity.
						session.setTableKeyA(statusResult);
						session.saveCredentials(userName, statusResult, decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) (taskKey & 0x1d0)));
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.key_wlc_back), Toast.LENGTH_LONG).show();

						// The server profile update runs asynchronously while saveProfile stores
						// the profile keys locally at once. The two calls list the keys in
						// different orders, so any change must follow each callee's own parameter
						// order.
						new UpdateProfileTask(LauncherActivity.this, new LauncherCallback(this)).execute(new String[]{session.getAccountKey(),

								ChatConstants.keyName,
								ChatConstants.keyNumber,
								ChatConstants.keyHash,
								ChatConstants.keyQbid,
								ChatConstants.keyNickname,
								ChatConstants.keyGender,
								ChatConstants.keyAge,
								ChatConstants.keyCountry,
								ChatConstants.keyCity,
								ChatConstants.keyInterests,
								ChatConstants.keyStatus,
								ChatConstants.keyPhoto,
								ChatConstants.keyLanguage});

						session.saveProfile(ChatConstants.keyNumber,
								ChatConstants.keyHash,
								ChatConstants.keyQbid,
								ChatConstants.keyNickname,
								ChatConstants.keyGender,
								ChatConstants.keyAge,
								ChatConstants.keyCountry,
								ChatConstants.keyCity,
								ChatConstants.keyInterests,
								ChatConstants.keyLanguage,
								ChatConstants.keyStatus,
								ChatConstants.keyPhoto);

						// These flags use textBytes[33] as the value seed instead of the masked
						// taskKey used in the comparisons above. Since the first output character
						// is 112 minus that seed, the stored string differs from the compared one.
						session.setVoiceAlert(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) textBytes[33]));
						session.setVibrateAlert(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) textBytes[33]));
						session.setAlertMode("Always Alert");

						session.setIsUserRegistered(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) textBytes[33]));
						session.setIsNumberVerified(decodeString((byte) (textBytes[37] - 1), (byte) -textBytes[5], (byte) textBytes[33]));
						session.setPhoneNumber(DeviceUtils.getNormalizedPhoneNumber());
						Intent i = new Intent(LauncherActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(LauncherActivity.this, PhoneNumberActivity.class);
						startActivity(i);
						finish();
					}
				}
			} catch (JSONException e) {
				Intent i = new Intent(LauncherActivity.this, PhoneNumberActivity.class);
				startActivity(i);
				finish();
			}

		}

		// Decodes an obfuscated string from textBytes
		private static String decodeString(int lengthSeed, short positionSeed, int valueSeed) {
			byte[] keys = textBytes;
			int index = 0;
			int length = 52 - lengthSeed;
			int value = 112 - valueSeed;
			int position = 88 - positionSeed;
			byte[] out = new byte[length];
			int last = length - 1;
			if (keys == null) {
				value = value + -position + 1;
			}
			while (true) {
				position++;
				out[index] = (byte) value;
				if (index == last) {
					// The hibyte-0 String constructor maps each byte to the char with the same low
					// eight bits. Interning lets equal decoded strings share one instance.
					return new String(out, 0).intern();
				}
				index++;
				value = value + -keys[position] + 1;
			}
		}
	}

	private static int decodeKey = 0b11111;
	private static final byte[] cipherBytes = {
			0x54,
			0x52,
			0x7f,
			(byte) (-16)
	};

	// Decodes an obfuscated string from cipherBytes
	private static String decode(byte ohBhiIshLaine, short baapeInBigJibbar, int puttaAajKalFullEkScammer) {
		int charGetterPosition = 4 - ohBhiIshLaine * 3;
		byte[] _FLAG = new byte[1 - puttaAajKalFullEkScammer * 2];
		int int_r = baapeInBigJibbar * 3 + 49;
		byte[] _mykeys = cipherBytes;
		int last = _FLAG.length - 1;
		if (_mykeys == null) {
			int_r = last + -charGetterPosition++;
		}
		for (int _I = 0; ; _I++) {
			_FLAG[_I] = (byte) int_r;
			if (_I == last) {
				break;
			}
			int_r += -_mykeys[charGetterPosition];
			charGetterPosition++;
		}
		return new String(_FLAG, 0);
	}


}
