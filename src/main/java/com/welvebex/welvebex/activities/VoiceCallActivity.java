/*
 * Runs the screen for one voice or video call, one-to-one or group, chosen by the "calltype"
 * intent extra. Outgoing types announce the call and ring at once, while incoming types ring and
 * wait for accept or deny. A CallController does the media work: this activity hands it handler
 * objects built from itself and drives it through startCall, then connect and startMedia. Static
 * flags and a static video container outlive any one instance, so endCall has to reset them.
 * Lifecycle callbacks pause and resume the controller, move the video container in and out of the
 * layout, and broadcast show or hide requests for a call popup.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import fm.icelink.webrtc.DefaultProviders;

import java.text.ParseException;
import java.util.ArrayList;

import app.chat.AdLoadListener;
import app.chat.CallController;
import app.chat.CallNoAnswerTask;
import app.chat.CallStateReceiver;
import app.chat.CallStateMessageHandler;
import app.chat.CallTimerTask;
import app.chat.CancelCallClickListener;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatDateUtils;
import app.chat.ActivityMessageHandler;
import app.chat.BroadcastSender;
import app.chat.EndCallClickListener;
import app.chat.MessageUrlBuilder;
import app.chat.SoundSettings;
import app.chat.StateListener;
import app.chat.StateNotifier;
import app.chat.UserPrefs;
import app.chat.VoiceCallErrorHandler;
import app.chat.VoiceCallMessageHandler;
import app.chat.VoiceCallStatusHandler;

/**
 * Screen for incoming and outgoing voice and video calls.
 */
public class VoiceCallActivity extends Activity implements View.OnClickListener, StateListener {

	/**
	 * Set by initWebRtc and cleared by endCall. Because it is static, a later instance sees an
	 * earlier one's state and skips initialisation while it is still set.
	 */
	private static boolean webrtcInitialized;
	/**
	 * Set by acceptCall. endCall reads it to decide whether to install the error handler, then
	 * clears it.
	 */
	private static boolean callAccepted;

	/**
	 * Shared table read by decodeString: each decoded string comes from running differences over a
	 * slice of these bytes.
	 */
	private static final byte[] encodedStrings = { 99, -126, 125, 115, 2, 14, -13, 9, 5, 13, -12, 8, -11, 3, -6, 5, 7, 5, 14, -14, 0, 10, -6, 1, 5, 5 };

	/**
	 * Static accessors like this one let code outside the class reach private fields and methods
	 * of a given instance.
	 */
	public static CallController getCallController(VoiceCallActivity paramVoiceCallActivity) {
		return paramVoiceCallActivity.callController;
	}

	public static boolean isCallAccepted() {
		return callAccepted;
	}

	/**
	 * Only used to mask one decodeString argument in onCreate.
	 */
	private static int xorKey = 107;

	public static Handler getUiHandler() {
		return uiHandler;
	}

	public static Handler getMainHandler(VoiceCallActivity paramVoiceCallActivity) {
		return paramVoiceCallActivity.mainHandler;
	}

	public static Runnable getMissedCallTask(VoiceCallActivity paramVoiceCallActivity) {
		return paramVoiceCallActivity.missedCallTask;
	}

	/**
	 * Static, so the container found by the first instance is reused. It is removed from the
	 * layout in onCreate, added back in onResume, removed again in onPause, and set to null by
	 * endCall.
	 */
	private static RelativeLayout videoContainer;

	private RelativeLayout rootLayout;
	public TextView timerVoiceText;
	public TextView videoTimerText;
	public ProgressBar connectingVoice;
	public ProgressBar connectingVideo;
	TextView userNameVoice;
	TextView userNameVideo;
	ToggleButton speakerVoiceToggle;
	ToggleButton speakerVideoToggle;
	LinearLayout videoLayout;
	LinearLayout voiceLayout;
	LinearLayout controlPanelVideo;
	LinearLayout controlPanelVoice;

	private CallController callController;
	public String displayName;
	public int callState;
	String callStatus;
	public int unusedCounter;
	private GestureDetector gestureDetector;
	public String callType;
	String dateSent;
	String conversationId;
	boolean paused = false;
	/**
	 * Uptime in ms recorded when the timer starts; it is also carried in every popup broadcast.
	 */
	public long callStartTime = 0;
	public long timerStartOffset = 0;
	public long timerPauseOffset = 0;
	public long timerLastOffset = 0;
	public UserPrefs localUser;

	/**
	 * Bound to the main looper and holds only the missed-call task, so that task can be cancelled
	 * apart from the timer.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public boolean timerPaused = true;
	public boolean callEnded = false;
	public boolean timerStarted = false;

	/**
	 * Created on the thread that loads the class; the call timer task is posted here.
	 */
	private static Handler uiHandler = new Handler();

	/**
	 * Posted 35 seconds after onCreate; onLoad and endCall cancel it.
	 */
	private Runnable missedCallTask = new CallNoAnswerTask(this);

	ChatDatabase sessionManager;

	/**
	 * Registered in onStart and unregistered in onStop, so it only receives while the screen is
	 * started.
	 */
	private final BroadcastReceiver displayReceiver = new CallStateReceiver(this);

	String myCallKind;

	String groupUserList;

	AudioManager audioManager;

	private SoundSettings soundPlayer;
	public String remoteUserId;
	public String messageId;

	ImageButton stopVoiceButton;
	ImageButton stopVideoButton;

	private Runnable timerTask = new CallTimerTask(this);
	String tag = VoiceCallActivity.class.getSimpleName();
	private AdView adView;
	public ArrayList<String> groupUsers;

	public static void acceptCallFor(VoiceCallActivity paramVoiceCallActivity) {
		paramVoiceCallActivity.acceptCall();
	}

	public static void endCallFor(VoiceCallActivity paramVoiceCallActivity) {
		paramVoiceCallActivity.endCall();
	}

	public static Runnable getTimerTask(VoiceCallActivity paramVoiceCallActivity) {
		return paramVoiceCallActivity.timerTask;
	}

	public static void stopRingtoneFor(VoiceCallActivity paramVoiceCallActivity) {
		paramVoiceCallActivity.stopRingtone();
	}

	/**
	 * Marks the call as accepted and gives the controller a status handler bound to this activity.
	 */
	private void acceptCall() {
		callAccepted = true;
		callController.setStatusHandler(new VoiceCallStatusHandler(this));
	}

	/**
	 * Runs when the user taps accept. It stops ringing, tells the bound service and the App the
	 * call was answered, logs the call in the chat, and then starts media. startCall comes before
	 * connect and startMedia so the controller already has its handlers and conversation id, and
	 * WebRTC is initialised.
	 */
	private void answerCall() {
		stopRingtone();

		// A message id that differs from the decoded string is sent as is. A null id, or one equal
		// to it, is replaced by the decoded string.
		if (messageId != null && !messageId.equals(decodeString((byte) encodedStrings[20], (byte) encodedStrings[20], (byte) encodedStrings[20]))) {
			if (MainActivity.getInstance().isServiceBound()) {
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlWithSender(conversationId, remoteUserId, messageId));
			}

		} else {

			if (MainActivity.getInstance().isServiceBound()) {
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlWithSender(conversationId, remoteUserId,
						decodeString((byte) encodedStrings[20], (byte) encodedStrings[20], (byte) encodedStrings[20])));
			}
		}

		App.getInstance().sendVoiceCall(localUser.getTableKeyI(), remoteUserId, conversationId, myCallKind, messageId);

		// For voice, the accept/deny panel is hidden and the stop button shown. For video, only
		// the stop button is shown here, and the layout is switched below.
		if (callType.equals("incomingvoicecall")) {

			controlPanelVoice.setVisibility(View.GONE);

			stopVoiceButton.setVisibility(View.VISIBLE);

			// A ParseException from reformatting dateSent is ignored, so the call entry is simply
			// not recorded.
			try {
				App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent,
						(getResources().getString(R.string.key_incoming_voice) + " " + ChatDateUtils.reformatToTimestamp(dateSent)), messageId);
			} catch (ParseException e) {
			}
		}

		else if (callType.equals("incomingvideocall")) {

			stopVideoButton.setVisibility(View.VISIBLE);

			try {
				App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent,
						(getResources().getString(R.string.key_incoming_voice) + " " + ChatDateUtils.reformatToTimestamp(dateSent)), messageId);
			} catch (ParseException e) {
			}
		}

		if (callType.equals("incomingvideocall")) {

			voiceLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
		}

		stopRingtone();

		startCall();

		connectingVoice.setVisibility(View.VISIBLE);
		connectingVideo.setVisibility(View.VISIBLE);

		timerVoiceText.setText(getResources().getString(R.string.key_connecting));
		videoTimerText.setText(getResources().getString(R.string.key_connecting));
		callEnded = true;

		// Starting the timer zeroes all three offsets and records the uptime. The task is posted
		// with zero delay, so its first run comes on the next pass of the loop.
		if (timerStarted == false) {
			timerPaused = false;
			timerStartOffset = 0;
			timerPauseOffset = 0;
			timerLastOffset = 0;
			callStartTime = SystemClock.uptimeMillis();
			uiHandler.postDelayed(timerTask, 0);

			// Here true means in-call mode with the loudspeaker off; see setSpeakerphone.
			setSpeakerphone(true);

		}

		callController.connect();
		callController.startMedia();

	}

	/**
	 * Routes taps from the ids registered in onCreate. The two stop buttons get their own
	 * listeners instead.
	 */
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {

		case R.id.denyCallButton:
			denyCall();
			break;
		case R.id.acceptCallButton:
			answerCall();
			break;

		case R.id.muteMicrophoneButton:
			callController.toggleMicrophone();
			break;

		case R.id.muteDynamicButton_video:
			callController.toggleVideoMute();
			break;

		case R.id.DynamicButton_camera:

			callController.switchCamera();
			break;

		case R.id.DynamicButton_speaker_video:

			// The toggle's checked state after the tap is passed straight through, so checked maps
			// to setSpeakerphone(true).
			setSpeakerphone(speakerVideoToggle.isChecked());
			break;

		case R.id.DynamicButton_speaker:

			setSpeakerphone(speakerVoiceToggle.isChecked());

			break;

		default:
			break;
	}
	}

	/**
	 * Reads the call details from intent extras, binds the views, and schedules the missed-call
	 * timeout. It then branches on callType, which is compared directly, before creating the
	 * controller and calling startCall.
	 */
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Lets the call screen wake the device and show over the lock screen, and keeps the
		// display on during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.activity_voicecall);

		// Several extra keys are decoded from the table at run time rather than written as
		// literals.
		messageId = getIntent().getStringExtra(decodeString((byte) encodedStrings[5], (byte) (-encodedStrings[14]), (byte) (-encodedStrings[14] | 0x31)));

		displayName = getIntent().getStringExtra(decodeString((byte) 17, (byte) encodedStrings[13], (byte) 62));

		conversationId = getIntent().getStringExtra(decodeString((byte) encodedStrings[11], (byte) (encodedStrings[11] - 0), (byte) (xorKey & 0x1d7)));

		dateSent = getIntent().getStringExtra("date_sent");

		callType = getIntent().getStringExtra("calltype");

		remoteUserId = getIntent().getStringExtra(decodeString(22, (byte) encodedStrings[8], (byte) (encodedStrings[8] | 0x40)));

		groupUsers = getIntent().getStringArrayListExtra("groupcallusers");

		localUser = new UserPrefs(this);

		// For group calls the local user is dropped and the rest are joined with a
		// quote-comma-quote separator. For example, [a, b] becomes a","b, which is passed to the
		// group URL builders.
		if (groupUsers != null) {
			groupUsers.remove(localUser.getTableKeyI());

			groupUserList = TextUtils.join("\",\"", groupUsers.toArray(new String[groupUsers.size()]));

		}

		sessionManager = ChatDatabase.getInstance(VoiceCallActivity.this);

		// dismiss the notifications
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancelAll clears every notification this app has posted, not only call ones.
		mNotificationManager.cancelAll();

		soundPlayer = App.getInstance().getChatHelper();

		stopVideoButton = (ImageButton) findViewById(R.id.stop_call_button_video);
		stopVoiceButton = (ImageButton) findViewById(R.id.stop_call_button_voice);

		findViewById(R.id.acceptCallButton).setOnClickListener(this);

		findViewById(R.id.denyCallButton).setOnClickListener(this);

		findViewById(R.id.muteMicrophoneButton).setOnClickListener(this);
		findViewById(R.id.muteDynamicButton_video).setOnClickListener(this);

		speakerVoiceToggle = (ToggleButton) findViewById(R.id.DynamicButton_speaker);

		speakerVideoToggle = (ToggleButton) findViewById(R.id.DynamicButton_speaker_video);
		speakerVideoToggle.setOnClickListener(this);

		speakerVoiceToggle.setOnClickListener(this);
		// Both toggles start checked, matching the setSpeakerphone(true) applied when the timer
		// starts.
		speakerVoiceToggle.setChecked(true);
		speakerVideoToggle.setChecked(true);

		findViewById(R.id.DynamicButton_camera).setOnClickListener(this);

		controlPanelVideo = (LinearLayout) findViewById(R.id.controlPanelRelativeLayout_video);
		controlPanelVoice = (LinearLayout) findViewById(R.id.controlPanelRelativeLayout_voice);

		voiceLayout = (LinearLayout) findViewById(R.id.voicelayout);
		videoLayout = (LinearLayout) findViewById(R.id.videolayout);

		connectingVoice = (ProgressBar) findViewById(R.id.progressBar_connecting);
		connectingVideo = (ProgressBar) findViewById(R.id.progressBar_connecting_video);

		userNameVoice = (TextView) findViewById(R.id.textView_userName);
		userNameVideo = (TextView) findViewById(R.id.textView_userName_video);

		timerVoiceText = (TextView) findViewById(R.id.textView_timer);
		videoTimerText = (TextView) findViewById(R.id.textView_timer_video);

		userNameVoice.setText(displayName);
		userNameVideo.setText(displayName);

		// If nothing cancels it within 35000 ms, the no-answer task runs.
		mainHandler.postDelayed(missedCallTask, 35000L);

		// check if the call type is outgoing
		if (callType != null && callType.equals("outgoingvoicecall") || callType.equals("outgoingvideocall")) {
			callStatus = "outgoing call";

			if (callType.equals("outgoingvoicecall")) {

				adView = (AdView) findViewById(R.id.adView);
				adView.setAdListener(new AdLoadListener(this));

				AdRequest adRequest1 = new AdRequest.Builder().build();
				adView.loadAd(adRequest1);

				stopVoiceButton.setVisibility(View.VISIBLE);
				controlPanelVoice.setVisibility(View.GONE);

				// myCallKind is "mycall" for voice and "myvidcall" for video, and is passed with
				// every sendVoiceCall.
				myCallKind = "mycall";

				// This local shadows the field, so outgoing calls are stamped with the current UTC
				// time rather than an intent value.
				String dateSent = ChatDateUtils.currentDateTimeUtc();

				try {
					App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent,
							(getResources().getString(R.string.cll_outgoing_call_audio) + "   " + ChatDateUtils.reformatToTimestamp(dateSent)), messageId);
				} catch (ParseException e) {
				}

			}
			else {
				videoLayout.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);

				myCallKind = "myvidcall";

				String dateSent1 = ChatDateUtils.currentDateTimeUtc();
				try {
					App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent1,
							(getResources().getString(R.string.cll_outgoing_call_video) + "   " + ChatDateUtils.reformatToTimestamp(dateSent1)), messageId);
				} catch (ParseException e) {
				}
			}

			// Group calls send the joined list and the message id. One-to-one calls send the
			// remote id and pass the decoded string in place of the message id.
			if (groupUsers != null) {

				if (MainActivity.getInstance().isServiceBound()) {
					MainActivity.getInstance().sendToService(1,
							MessageUrlBuilder.buildTimestampedUrlWithFormat(messageId, conversationId, myCallKind, groupUserList));
				}

				App.getInstance().sendVoiceCall(localUser.getTableKeyI(), remoteUserId, conversationId, myCallKind, messageId);

			} else {

				if (MainActivity.getInstance().isServiceBound()) {
					MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlTriple(remoteUserId, myCallKind, conversationId));
				}

				App.getInstance().sendVoiceCall(localUser.getTableKeyI(), remoteUserId, conversationId, myCallKind, decodeString((byte) encodedStrings[20], (byte) encodedStrings[20], (byte) encodedStrings[20]));
			}

			playRingingSound();

		} else if (callType.equals("incomingvoicecall") || callType.equals("incomingvideocall")) {
			callStatus = "incoming call";

			if (callType.equals("incomingvoicecall")) {

				adView = (AdView) findViewById(R.id.adView);
				adView.setAdListener(new AdLoadListener(this));

				AdRequest adRequest1 = new AdRequest.Builder().build();
				adView.loadAd(adRequest1);

				myCallKind = "mycall";
				controlPanelVoice.setVisibility(View.VISIBLE);
				stopVoiceButton.setVisibility(View.GONE);

			} else if (callType.equals("incomingvideocall")) {

				myCallKind = "myvidcall";
				controlPanelVideo.setVisibility(View.VISIBLE);
			}

			playRingingSoundOnStart();

		}

		rootLayout = (RelativeLayout) findViewById(R.id.layout);

		stopVoiceButton.setOnClickListener(new CancelCallClickListener(this));
		stopVideoButton.setOnClickListener(new EndCallClickListener(this));

		try {
			callController = CallController.create(this);
		} catch (Exception localThrowable) {
		}
		// The container is taken out of the layout at once. onResume adds it back, so it is
		// attached only while the screen is resumed.
		RelativeLayout localRelativeLayout1 = (RelativeLayout) findViewById(R.id.container);
		if (videoContainer == null) {
			videoContainer = localRelativeLayout1;
		}
		rootLayout.removeView(localRelativeLayout1);

		// Called for every call type, so the controller has its handlers and WebRTC is initialised
		// before any accept.
		startCall();

	}

	/**
	 * Tells the service and the App the call was declined, logs the incoming call entry, stops
	 * ringing and closes the screen.
	 */
	private void denyCall() {
		if (MainActivity.getInstance().isServiceBound()) {
			MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlPairAlt(remoteUserId, conversationId));
		}

		App.getInstance().sendVoiceCall(localUser.getTableKeyI(), remoteUserId, conversationId, myCallKind, messageId);

		if (callType.equals("incomingvoicecall")) {
			try {
				App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent,
						(getResources().getString(R.string.key_incoming_voice) + " " + ChatDateUtils.reformatToTimestamp(dateSent)), messageId);

			} catch (ParseException e) {
			}
		}

		else if (callType.equals("incomingvideocall")) {
			try {
				App.getInstance().handleIncomingMessage(this, remoteUserId, localUser.getTableKeyI(), dateSent,
						(getResources().getString(R.string.key_incoming_voice) + " " + ChatDateUtils.reformatToTimestamp(dateSent)), messageId);
			} catch (ParseException e) {
			}

		}

		callEnded = true;
		stopRingtone();
		finish();
	}

	/**
	 * Tear-down reached from onRetry, onDestroy and the static endCallFor. It resets the static
	 * flags and container so the next call starts fresh, and cancels both pending tasks. An
	 * exception inside the try skips the rest of that block, but the speaker reset and hide-popup
	 * broadcast after it still run.
	 */
	private void endCall() {
		try {

			if (callAccepted) {
				setupCallListeners();
				callAccepted = false;
			}
			if (webrtcInitialized) {
				stopMedia();
				webrtcInitialized = false;
			}

			videoContainer = null;

			mainHandler.removeCallbacks(missedCallTask);

			uiHandler.removeCallbacks(timerTask);

			finish();
		} catch (Exception localThrowable) {

		}

		setSpeakerphone(false);

		BroadcastSender.sendCallStart(this, ChatConstants.hidePopupKey, displayName, callStartTime, callStatus);

	}

	/**
	 * setAndroidContext runs before init. The flag is set before init, so later startCall calls do
	 * not retry a failed init.
	 */
	private void initWebRtc() {
		DefaultProviders.setAndroidContext(this);
		webrtcInitialized = true;
		callController.init(videoContainer, new CallStateMessageHandler(this));
	}

	/**
	 * Rings only when a sound player exists, the user's voice alert setting equals a decoded
	 * value, and the chat helper's getState returns 2.
	 */
	private void playRingingSound() {
		if (soundPlayer != null && localUser.getVoiceAlert().equals(decodeString((byte) encodedStrings[20], (byte) encodedStrings[20], (byte) encodedStrings[23])) && App.getInstance().getChatHelper().getState() == 2) {

			soundPlayer.play("callingpush2.mp3", true);
		}
	}

	/**
	 * Uses the same check and sound as playRingingSound; called for incoming calls.
	 */
	private void playRingingSoundOnStart() {
		if (soundPlayer != null && localUser.getVoiceAlert().equals(decodeString((byte) encodedStrings[20], (byte) encodedStrings[20], (byte) encodedStrings[23])) && App.getInstance().getChatHelper().getState() == 2) {

			soundPlayer.play("callingpush2.mp3", true);
		}

	}

	private void setupCallListeners() {
		callController.setErrorHandler(new VoiceCallErrorHandler(this));
	}

	private void stopRingtone() {
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}

	public void log(String message, Object... arguments) {
	}

	/**
	 * Sends the task to the background instead of finishing, so the call keeps running.
	 */
	@Override
	public void onBackPressed() {
		this.moveTaskToBack(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		if ((gestureDetector != null) && (gestureDetector.onTouchEvent(paramMotionEvent))) {
			return true;
		}
		return super.onTouchEvent(paramMotionEvent);
	}

	/**
	 * While paused, sends a hide and then a show request, so the popup gets the current name,
	 * start time and status.
	 */
	@Override
	public void onEmpty() {
		if (paused) {

			BroadcastSender.sendCallStart(this, ChatConstants.hidePopupKey, displayName, callStartTime, callStatus);

			BroadcastSender.sendCallStart(this, ChatConstants.showPopupKey, displayName, callStartTime, callStatus);

		}
	}

	/**
	 * Cancels the missed-call timeout.
	 */
	@Override
	public void onLoad() {
		mainHandler.removeCallbacks(missedCallTask);
	}

	@Override
	public void onRetry() {
		endCall();
	}

	/**
	 * The ad is destroyed before super. Ringing is then stopped and the full endCall tear-down
	 * runs.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
		stopRingtone();
		endCall();

		BroadcastSender.sendCallStart(this, ChatConstants.hidePopupKey, displayName, callStartTime, callStatus);

	}

	/**
	 * Both registrations happen before super.onStart.
	 */
	@Override
	public void onStart() {
		registerReceiver(displayReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		StateNotifier.getInstance(this).register(this);

		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(displayReceiver);

		// Cleared here and set again in onResume.
		App.getInstance().setInCall(false);

	}

	/**
	 * Resume media controller on resume.
	 */
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}

		paused = false;
		super.onResume();
		// Re-attaches the container removed in onCreate or onPause.
		if (videoContainer != null) {
			rootLayout.addView(videoContainer);
		}

		if (webrtcInitialized) {
			callController.resume();
		}

		BroadcastSender.sendCallStart(this, ChatConstants.hidePopupKey, displayName, callStartTime, callStatus);

		App.getInstance().setInCall(true);
	}

	/**
	 * Pause media controller on pause.
	 */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}

		paused = true;

		if (webrtcInitialized) {
			callController.pause();
		}
		if (videoContainer != null) {
			rootLayout.removeView(videoContainer);
		}

		// Leaving the screen asks for the popup to be shown, and onResume asks for it to be
		// hidden.
		BroadcastSender.sendCallStart(this, ChatConstants.showPopupKey, displayName, callStartTime, callStatus);

		super.onPause();

	}

	/**
	 * Can run more than once: handlers and conversation id are set again each time, while WebRTC
	 * is initialised only while the static flag is false. Each step swallows its own exceptions,
	 * so a failure in the first does not block the second.
	 */
	public void startCall() {

		try {

			attachCallCallbacks();
			callController.setConversationId(conversationId);
		} catch (Exception e) {

		}

		try {
			if (webrtcInitialized == false) {
				initWebRtc();
			}
		} catch (Exception e) {

		}

	}

	private void attachCallCallbacks() {
		try {
			callController.setActivityHandler(new ActivityMessageHandler(this));
		} catch (Exception e) {

		}
	}

	private void stopMedia() {
		callController.setMessageHandler(new VoiceCallMessageHandler(this));
	}

	/**
	 * true selects in-call audio mode with the loudspeaker off; false restores normal mode with
	 * the loudspeaker on.
	 */
	public void setSpeakerphone(boolean val) {
		if (val) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);

		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * Sends a stamped URL to the bound service, built from the group list for group calls or the
	 * remote id otherwise. Nothing is sent when the service is not bound.
	 */
	public void reportCallStatus() {

		if (groupUsers != null) {

			if (MainActivity.getInstance().isServiceBound()) {

				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlPair(groupUserList, conversationId));

			}

		} else if (MainActivity.getInstance().isServiceBound()) {

			MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildStampedUrlPair(remoteUserId, conversationId));

		}

	}

	/**
	 * Decodes a string from the encoded table.
	 */
	private static String decodeString(int index, byte length, byte seed) {
		// Builds length+1 bytes. The first is seed+48, and each next one is the previous value
		// minus table[offset], where offset starts at 26-index and rises by one per byte. The
		// bytes become chars with a zero high byte, and the result is interned.
		int position = 0;
		int value = seed + 48;
		byte[] table = encodedStrings;
		int offset = 26 - index;
		int size = length + 1;
		byte[] decoded = new byte[size];
		int last = size - 1;
		if (table == null) {
			offset++;
			value += -last;
		}
		while (true) {
			decoded[position] = (byte) value;
			if (position == last) {
				return new String(decoded, 0).intern();
			}
			position++;
			byte delta = table[offset];
			offset++;
			value += -delta;
		}
	}

}
