/*
 * Represents one received voice message in the chat list and plays it through the media player
 * obtained from the application. getView binds or recycles a ViewHolder, finds the audio file on
 * external storage and shows its length. It then chooses between a progress bar (file missing,
 * possibly starting a download) and the play controls. The play, pause, stop and completion
 * listeners all act on this object's flags and holder. The application's unread count serves as
 * the list index of the playing row: startPlayer stores the position there, and resetPlayButtons
 * reads it to restore that row's buttons.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.chat.ChatMessageAdapter.ViewType;

public class VoiceMessageItem implements ListEntry {

	Context context;

	/**
	 * Fetched from the application in the constructor; every playback method here works on this
	 * instance.
	 */
	MediaPlayer player;
	FileDescriptor fd = null;

	/**
	 * Milliseconds, refreshed by the progress ticker every 100 ms during playback.
	 */
	double currentPosition = 0;
	private double duration = 0;
	private String fileName = null;
	private String remoteUrl;
	String serverUrl;
	/**
	 * Created on the constructing thread, so the ticker's posted callbacks run on that thread's
	 * looper.
	 */
	Handler handler = new Handler();
	boolean outgoing = false;
	/**
	 * rawDate holds the constructor's date string unchanged and is what getDate returns.
	 */
	String dateString, rawDate;
	String timeText;
	DateFormat dateFormat = null;
	Date date = null;
	int progressVisibility = View.GONE;
	int buttonVisibility = View.GONE;
	String voiceType, senderId, receiverId;
	/**
	 * Holder from the last getView call; updateButtons and resetPlayButtons dereference it, so
	 * getView must run before playback starts.
	 */
	ViewHolder holder;
	Boolean canDownload = false;
	boolean downloadStarted = false;
	NetworkChecker downloader;
	/**
	 * The object passed to the last getView call; progress visibility is read from and written to
	 * it.
	 */
	VoiceMessageItem selected;
	/**
	 * List from getView; resetPlayButtons indexes it with the application's unread count.
	 */
	List<ListEntry> items;
	/**
	 * Both start from the same fixed decodeString value, but the constructor and update()
	 * overwrite them.
	 */
	String sourceState = decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern(),
			mode = decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern();
	/**
	 * pauseEnabled false marks a paused track, so playFile resumes instead of restarting. playing
	 * stays true from playFile until pause, stop or completion clears it.
	 */
	boolean playEnabled = true, pauseEnabled = true, playing = false;
	String filePath;

	/**
	 * Returns the mode string, the same value getMode returns.
	 */
	@Override
	public Object getHolder() {
		return getMode();
	}

	/**
	 * fileLocation is a bare file name that getView resolves inside the voice directory. The
	 * constructor also derives timeText and fetches the player.
	 */
	public VoiceMessageItem(String fileLocation, String remoteUrl,
			Context context, boolean outgoing, String date, String senderId,
			String receiverID, String serverUrl, String voiceType,
			String state, String mode) {
		super();
		this.fileName = fileLocation;
		this.remoteUrl = remoteUrl;
		this.context = context;
		this.outgoing = outgoing;
		this.dateString = date;
		this.voiceType = voiceType;
		this.receiverId = receiverID;
		this.senderId = senderId;
		this.serverUrl = serverUrl;
		this.sourceState = state;
		this.mode = mode;

		byte first = (byte) (decodeTable[15] + 1);
		byte second = (byte) (first + 1);
		dateFormat = new SimpleDateFormat(
				decodeString(first, second, second).intern());
		// If the date cannot be parsed, timeText stays null and getView passes null to the time
		// view.
		try {
			timeText = ChatDateUtils.reformatToTimestamp(date);
		} catch (ParseException e) {
		}

		try {
			rawDate = date;
		} catch (Exception e) {
		}

		player = ((App) context.getApplicationContext()).getMediaPlayer();
	}

	/**
	 * Replaces the file name and both state strings; the row shows them at its next getView.
	 */
	public void update(String fileName, String state, String mode) {
		this.fileName = fileName;
		this.mode = mode;
		this.sourceState = state;
	}

	public String getMode() {
		return mode;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	public String getDate() {

		return rawDate;
	}

	@Override
	public void setPosition(int pos) {

	}

	@Override
	public void setText(String text) {
		voiceType = text;
	}

	@Override
	public void setDate(String date) {

	}

	/**
	 * Every instance reports the received-voice row type.
	 */
	@Override
	public int getViewType() {
		return ViewType.RECEIVER_VOICE.ordinal();
	}

	@Override
	public String getSenderId() {
		return remoteUrl;
	}

	/**
	 * Its fields are filled by getView right after inflation; the constructor leaves them null.
	 */
	class ViewHolder {
		ImageButton playButton, stopButton, pauseButton;
		TextView voiceTime, messageText, timeText;
		LinearLayout centerLayout;
		ImageView deleteImage;
		ProgressBar progressBar;

		public ViewHolder(View base) {

		}
	}

	/**
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param outgoing
	 *            the outgoing to set
	 */
	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	/**
	 * @param currentPosition
	 *            the currentPosition to set
	 */
	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(double duration) {
		this.duration = duration;
	}

	public ViewHolder getHolder2() {
		return holder;
	}

	/**
	 * Stores the value as the progress bar visibility that getView applies.
	 */
	@Override
	public void setViewType(int visibility) {
		this.progressVisibility = visibility;
	}

	public int getProgressVisibility() {
		return progressVisibility;
	}

	public void setButtonVisibility(int visibility) {
		this.buttonVisibility = visibility;
	}

	/**
	 * Returns the row for position, reusing convertView's holder when one is given. object is cast
	 * to VoiceMessageItem and kept as selected.
	 */
	@Override
	public View getView(LayoutInflater inflater, View convertView, int position,
			Object object, List<ListEntry> items) {

		this.items = items;
		selected = (VoiceMessageItem) object;

		// Only a fresh inflation looks up the child views; a recycled view brings its holder in
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.conversation_row_voice_reciever1, null);

			holder = new ViewHolder(convertView);
			holder.playButton = (ImageButton) convertView
					.findViewById(R.id.button_play);
			holder.stopButton = (ImageButton) convertView
					.findViewById(R.id.button_stop);
			holder.pauseButton = (ImageButton) convertView
					.findViewById(R.id.button_pause);
			holder.centerLayout = (LinearLayout) convertView
					.findViewById(R.id.center_lay);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar_imagestatus);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.textView_time);
			holder.voiceTime = (TextView) convertView
					.findViewById(R.id.textView_voice_time);
			holder.deleteImage = (ImageView) convertView
					.findViewById(R.id.imageview_edit_delete);
			holder.messageText = (TextView) convertView
					.findViewById(R.id.textView_message);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each tag holds the position so the listeners can check that the clicked view still
		// belongs to their row.
		holder.playButton.setTag(position);
		holder.pauseButton.setTag(position);
		holder.stopButton.setTag(position);
		updateButtons(pauseEnabled, playEnabled);

		holder.timeText.setText(timeText);

		File root = Environment.getExternalStorageDirectory();
		String path = root.getAbsolutePath().toString();
		String subDirectory = "/.QBCHAT/QBCHAT_VOICE/";
		// For example, fileName "a.3gp" gives the external storage path followed by
		// "/.QBCHAT/QBCHAT_VOICE/a.3gp", which PlayClickListener later plays.
		filePath = path + subDirectory + fileName;

		// A missing or unreadable file throws here, and the duration text is cleared.
		try {
			showDuration(holder.voiceTime, filePath);

		} catch (Exception e) {
			holder.voiceTime.setText("");
		}
		// Applies the last stored visibility first; the branches below may change it.
		holder.progressBar.setVisibility(selected.getProgressVisibility());
		String filePath = Environment.getExternalStorageDirectory()
				+ "/.QBCHAT/QBCHAT_VOICE/" + fileName;
		File dir = new File(filePath);

		// A missing individual incoming file in this mode shows the progress bar, but no download
		// is started here.
		if (!dir.exists()
				&& voiceType.equals(ChatConstants.INDIVIDUAL_INCOMING)
				&& mode.equals(decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern())) {
			selected.setViewType(View.VISIBLE);
			holder.progressBar.setVisibility(selected.getProgressVisibility());
			selected.setButtonVisibility(View.GONE);
		}

		else if (!dir.exists() && voiceType
				.equals(ChatConstants.GROUP_INCOMING)) {

			// For group messages, the download is started only when the network is available;
			// otherwise the visibility is left as it was.
			downloader = new NetworkChecker(App.getAppContext());
			canDownload = downloader.isNetworkAvailable();
			if (canDownload) {
				selected.setViewType(View.VISIBLE);
				holder.progressBar.setVisibility(selected
						.getProgressVisibility());
				selected.setButtonVisibility(View.GONE);
				// Built only for its side effect. It starts once per row while the file is
				// missing, so rebinding does not start it again.
				if (!downloadStarted) {
					downloadStarted = true;
					new MediaDownloader(serverUrl, fileName,
							ChatConstants.DOWNLOAD_URL, senderId, receiverId,
							remoteUrl, ChatConstants.CHAT_KIND, true, false);
				}
			}
		} else {
			// Any other case, including an existing file, hides the progress bar and marks the
			// buttons visible.
			selected.setViewType(View.GONE);
			holder.progressBar.setVisibility(selected.getProgressVisibility());
			selected.setButtonVisibility(View.VISIBLE);

		}

		// When sourceState and mode match two fixed values, fileName is shown as text next to the
		// msg_deletd drawable instead of the player controls.
		if (sourceState.equals(decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern())
				&& mode.equals(decodeString((byte) -decodeTable[10], (byte) 72, (byte) (keyOffset & 1)).intern())) {
			holder.centerLayout.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.VISIBLE);
			holder.messageText.setText(fileName);
			holder.deleteImage.setVisibility(View.VISIBLE);
			Drawable drawable = App.getInstance().getResources()
					.getDrawable(R.drawable.msg_deletd);
			holder.deleteImage.setBackgroundDrawable(drawable);

		} else {
			holder.centerLayout.setVisibility(View.VISIBLE);
			holder.messageText.setVisibility(View.GONE);
			holder.deleteImage.setVisibility(View.GONE);
		}

		// New listeners on each bind capture the current position, replacing any that a recycled
		// view still held.
		holder.playButton.setOnClickListener(new PlayClickListener(this,
				position));

		holder.stopButton.setOnClickListener(new StopClickListener(this,
				position));

		holder.pauseButton.setOnClickListener(new PauseClickListener(this,
				position));

		return convertView;

	}

	@Override
	public ViewType getViewRowType() {

		return ViewType.RECEIVER_VOICE;
	}

	/**
	 * Plays fileName from the start, or resumes it when a pause left pauseEnabled false. Trace:
	 * the first play sets pauseEnabled true; pause then sets it false; the next play takes the
	 * else branch and calls start(), continuing from the paused position.
	 */
	public void playFile(String fileName, int position) {

		playing = true;

		if (pauseEnabled) {

			try {

				// Opening the file first makes a missing or unreadable file fail into the catch,
				// which leaves both buttons enabled.
				FileInputStream fin = new FileInputStream(fileName);
				fd = fin.getFD();
				if (fd != null) {
					if (player.isPlaying()) {
						player.pause();
						player.reset();
						handler.removeCallbacks(progressTicker);
						// Runs before startPlayer stores the new position, so it restores the
						// buttons of the row that was playing before.
						resetPlayButtons();
						startPlayer(fileName, position);
					} else {
						player.reset();
						resetPlayButtons();
						startPlayer(fileName, position);
					}

					// Play stays enabled if startPlayer returned early and nothing is playing.
					playEnabled = !player.isPlaying();
					pauseEnabled = true;
					updateButtons(pauseEnabled, playEnabled);
				}
				fin.close();
			} catch (Exception e) {
				playEnabled = true;
				pauseEnabled = true;
				updateButtons(pauseEnabled, playEnabled);
			}
		} else {
			playEnabled = false;
			pauseEnabled = true;
			updateButtons(pauseEnabled, playEnabled);
			player.start();

		}
	}

	/**
	 * Prepares synchronously and starts. Failures are swallowed and return before duration, the
	 * ticker and the completion listener are set.
	 */
	public void startPlayer(String fileName, int position) {

		try {

			player.setDataSource(context, Uri.fromFile(new File(fileName)));

			player.prepare();

			player.start();

			((App) context.getApplicationContext()).setUnreadCount(position);

		} catch (IllegalArgumentException e) {
			return;
		} catch (SecurityException e) {
			return;
		} catch (IllegalStateException e) {
			return;
		} catch (IOException e) {
			return;
		}

		// Reached only after a successful start; both values are in milliseconds.
		duration = player.getDuration();
		currentPosition = player.getCurrentPosition();

		// The ticker then reposts itself until it throws or until the completion or stop listener
		// removes it.
		handler.postDelayed(progressTicker, 100);

		player.setOnCompletionListener(new CompletionListener(this));

	}

	Runnable progressTicker = new PlaybackTicker(this);

	/**
	 * Writes the length as minutes and zero-padded seconds after a fixed prefix. Trace: 65000 ms
	 * gives seconds "5", one character, so minutes 1 yields "1:05"; 75300 ms yields "1:15".
	 * Missing metadata makes parseLong throw, and getView catches that.
	 */
	public void showDuration(TextView view, String filePath) throws IOException {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
		mmr.setDataSource(filePath);
		String durationStr = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		long milliSeconds = Long.parseLong(durationStr);
		String seconds = String.valueOf((milliSeconds % 60000) / 1000);
		String minutes = String.valueOf(milliSeconds / 60000);

		if (seconds.length() == 1) {
			view.setText(new StringBuilder(decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern())
					.append(minutes).append(":0").append(seconds).toString());
		} else {
			view.setText(new StringBuilder(decodeString((byte) -decodeTable[10], (byte) 73, (short) 1).intern())
					.append(minutes).append(":").append(seconds).toString());
		}
		} finally {
			// Runs on every path, so the retriever is released even when reading fails.
			mmr.release();
		}
	}

	// Resets the buttons of the row that was playing before, whether it is a received or a sent voice row.
	final void resetPlayButtons() {

		// The index comes from the application's unread count. An out-of-range index such as -1,
		// or a row of another type, throws and falls through to the sender-row attempt, whose own
		// failures are ignored.
		try {
			VoiceMessageItem item;

			item = (VoiceMessageItem) items.get(((App) context
					.getApplicationContext()).getUnreadCount());

			item.playEnabled = true;
			item.pauseEnabled = true;
			item.getHolder2().playButton.setEnabled(playEnabled);
			item.getHolder2().pauseButton.setEnabled(pauseEnabled);
			item.getHolder2().playButton
					.setImageResource(R.drawable.ic_action_play);
			item.getHolder2().pauseButton
					.setImageResource(R.drawable.ic_action_pause);
		} catch (Exception e) {

			VoiceSenderItem item2;

			try {
				item2 = (VoiceSenderItem) items
						.get(((App) context.getApplicationContext())
								.getUnreadCount());

				item2.enable = true;
				item2.flag = true;
				item2.getHolder3().playButton.setEnabled(playEnabled);
				item2.getHolder3().pauseButton.setEnabled(pauseEnabled);
				item2.getHolder3().playButton
						.setImageResource(R.drawable.ic_action_play);
				item2.getHolder3().pauseButton
						.setImageResource(R.drawable.ic_action_pause);

			} catch (Exception e2) {

			}
		}

	}

	/**
	 * Enables each button from its flag and picks the icons. Both true shows the plain icons; only
	 * play true gives the pause button the sound_playing icon; only pause true gives the play
	 * button that icon. Both false changes only the enabled states.
	 */
	public void updateButtons(boolean pause, boolean play) {
		holder.playButton.setEnabled(play);
		holder.pauseButton.setEnabled(pause);

		if (pause && play) {
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
			holder.playButton.setImageResource(R.drawable.ic_action_play);
		} else if (pause == false && play) {
			holder.pauseButton.setImageResource(R.drawable.sound_playing);
			holder.playButton.setImageResource(R.drawable.ic_action_play);
		} else if (play == false && pause) {
			holder.playButton.setImageResource(R.drawable.sound_playing);
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
		}

	}

    private static final byte[] decodeTable;
    private static int keyOffset;

    // Builds a string by walking the table from the given start, each byte adding to the previous character.
    private static String decodeString(final short i, final byte b, final short n) {
        // b sets the first character, n sets the output length, and i + 4 is the table position
        // just before the one read for the second character.
        int hashCode = 121 - b;
        int index = 0;
        final byte[] decodeTable = VoiceMessageItem.decodeTable;
        int dataIndex = 22 - n * 21;
        int j = i + 4;
        final byte[] bytes = new byte[dataIndex];

        if (decodeTable == null) {
            hashCode = hashCode + j - 12;
        }

        while (true) {
            bytes[index++] = (byte) hashCode;
            if (index == dataIndex) {
                // The String(byte[], int) constructor uses 0 as the high byte of every character.
                return new String(bytes, 0);
            }
            j++;
            hashCode = hashCode + decodeTable[j] - 12;
        }
    }

    static {
        // Read only by decodeString; the low bit of keyOffset is passed into one of its calls in
        // getView.
        decodeTable = new byte[] { 63, 4, -112, 84, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12, -39, 69, 12, -71, 70, 12, 12 };
        keyOffset = 39;
    }
}
