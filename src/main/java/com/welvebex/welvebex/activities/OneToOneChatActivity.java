/*
 * Runs a one-to-one chat screen: stored messages for one partner are paged out of ChatDatabase
 * into a ChatMessageAdapter, and text, voice, image and video messages are sent by first writing a
 * pending database row and list entry, then handing the payload to the bound service through
 * MainActivity.sendToService or to an upload task. Static fields (partner id, list view, adapter,
 * database, recorder) are shared with listener and callback classes, and onCreate assigns them
 * first. onStart registers a receiver that onStop unregisters; onStop also cancels the five-second
 * poll begun in onCreate. Selecting a row opens an action mode for copy, delete, edit, forward and
 * resend.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.MultiDirectionSlidingDrawer;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.messages.CheckDelivered;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.ActionMode;
import app.chat.AppUtils;
import app.chat.AttachmentCallback;
import app.chat.OneToOneInputTouchListener;
import app.chat.BackClickListener;
import app.chat.ChatBroadcastReceiver;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatDialogClickListener;
import app.chat.ChatDismissListener;
import app.chat.ChatMessageAdapter;
import app.chat.ChatMessageAdapter.ViewType;
import app.chat.ChatModeAcceptCallback;
import app.chat.ChatModeRejectCallback;
import app.chat.ChatStatusSender;
import app.chat.ChatThemeApplier;
import app.chat.ChatToggleClickListener;
import app.chat.ChatTouchListener;
import app.chat.ClearChatDialogListener;
import app.chat.DateHeader;
import app.chat.ChatDateUtils;
import app.chat.DeleteAudioListener;
import app.chat.DeleteMediaListener;
import app.chat.DeleteVideoListener;
import app.chat.DeviceUtils;
import app.chat.DialogUtils;
import app.chat.DisableViewsRunnable;
import app.chat.EmojiPopup;
import app.chat.EnableViewsRunnable;
import app.chat.FileUploader;
import app.chat.FriendsTabFragment;
import app.chat.HistoryCallback;
import app.chat.ImageMessageSendCallback;
import app.chat.ImageOptions;
import app.chat.ImageReceiverRow;
import app.chat.ImageResizer;
import app.chat.ImageUtils;
import app.chat.UrlHelper;
import app.chat.ListEntry;
import app.chat.ListItem;
import app.chat.ShowHideCallback;
import com.actionbarsherlock.view.MenuItem;
import app.chat.ChatMessageLongClickListener;
import app.chat.MessageSendListener;
import app.chat.MessageTextWatcher;
import app.chat.MessageUrlBuilder;
import app.chat.FileUploadTask;
import app.chat.NetworkChecker;
import app.chat.PhotoPickerPopup;
import app.chat.PollTask;
import app.chat.PostRequestTask;
import app.chat.ProfileClickListener;
import app.chat.RandomGenerator;
import app.chat.RecordTickRunnable;
import app.chat.ActivityTracker;
import app.chat.ChatScrollStateListener;
import app.chat.ScrollToBottomRunnable;
import app.chat.SendClickListener;
import app.chat.SendImageCallback;
import app.chat.SenderImageItem;
import app.chat.SentVideoItem;
import app.chat.ServerConnector;
import app.chat.ShowKeyboardRunnable;
import app.chat.SoundItemClickListener;
import app.chat.SoundReceiverRow;
import app.chat.SoundRow;
import app.chat.SoundSettings;
import app.chat.StatusListAdapter;
import app.chat.StickerImageRow;
import app.chat.StickerRow;
import app.chat.StopRecordingDialogListener;
import app.chat.Tally;
import app.chat.TextMessageSendCallback;
import app.chat.TextReceiverRow;
import app.chat.TextRow;
import app.chat.EventCallback;
import app.chat.UserPrefs;
import app.chat.VideoRow;
import app.chat.ViewLifecycleCallback;
import app.chat.VoiceMessageItem;
import app.chat.VoiceMessageSendCallback;
import app.chat.VoiceRecordTouchListener;
import app.chat.VoiceSenderItem;

public class OneToOneChatActivity extends BaseChatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, EventCallback, ShowHideCallback, ViewLifecycleCallback {

    /**
     * Positive-button listener of the delete-conversation dialog, built by prepareDialogListeners;
     * being static, it holds whatever the most recent call stored, whichever screen made that
     * call.
     */
    private static DialogInterface.OnClickListener deleteOkListener;
    /**
     * Partner id for this chat. initViews assigns it from the "user_id" extra after the first page
     * of messages is loaded, and every later database key, presence message and call extra is
     * built from it. Being static, it holds the id of the chat opened most recently.
     */
    public static int currentUserId;
    /**
     * Message list view, found in initViews. Static so that addMessage, scrollToBottom and
     * getMessagesList can reach it without an instance.
     */
    private static ListView messagesList;
    /**
     * Date heading view. addMessage overwrites it for every entry it adds, so after a page loads
     * it shows the heading of the last entry added.
     */
    static TextView dateLabel;
    /**
     * Entries added by addMessage, keyed by each entry's getSenderId; an entry whose key is
     * already present replaces the older one. onCreate starts it empty for each screen.
     */
    public static HashMap<String, ListEntry> messageCache;
    /**
     * Set by addMessage to the date string of the last entry it added.
     */
    static String lastMessageId;
    /**
     * Read by stopVoiceRecording to decide whether a take has to be stopped and sent; within this
     * class it changes only through setRecording.
     */
    private static boolean isRecording;
    public static ChatDatabase chatDatabase;
    /**
     * Output file of the current voice take: startVoiceRecording names it QBVOI_<timestamp>.m4a
     * and stopVoiceRecording reads its duration, name and path.
     */
    public static File recordedFile;
    private static TextView timerView;
    /**
     * Adapter behind messagesList. setMessages replaces it with a new object, so code holding an
     * older reference sees a different adapter after each loadMessages call.
     */
    public static ChatMessageAdapter chatAdapter;
    public static UserPrefs userPrefs;
    /**
     * Recorder for the current voice take; created in startVoiceRecording and set to null once
     * stopVoiceRecording has stopped and released it.
     */
    public static MediaRecorder mediaRecorder;
    /**
     * Set to this screen in onCreate and returned by getCurrentActivity; appContext and activity
     * are set to the same object at the same point.
     */
    private static Activity currentActivity;
    public static Context appContext;
    private static DialogInterface.OnClickListener deleteCancelListener;
    public static Activity activity;
    // Encoded string table read by decode()
    private static final byte[] ENCODED = { 71, -11, -28, -18, -16, -4, 0, -7, 53, 7, -4, -79, 21, -17, 3, -12, -4,
            8, -9, 3, -23, 66, -57, -16, -2, 58, -79, 21, -17, 3, 52, -24, -48, -3, -10, 65, -30, -8, 2, -18, 1, 8,
            -19, 32, -1, -23, 15, -2, 10, -17, 5, 1, 9, -16, 4, -15, -1, -10, 1, 3, 1, -9, -1, -23, 15, -4, -4, -4,
            40, -4, -27, -4, 1, 19, -4, -41, -4, -10, -4, 10, -13, -10, 4, -18, -4, 14, -10, -2, 2, -14, 1, -4, -4,
            -4, 72, -36, -4, 28, -59, -4, 24, -4, 10, -55, -4, 47, -61, -4, 79, -62, -4, -4, 10, -18, -4, 6, -10,
            -3, 1, 1, -19, 3, -4, 1 };
    // Encoded table for the one-character message state flags read by decodeFlag()
    private static final byte[] FLAG_DATA = { 19, 85, 8, -40 };
    private static int flagSeed = 126;
    // The two state flags, set and clear (TextRow: edit set with delete clear shows edited), for
    // SendClickListener; the delete path below passes them inline.
    public static final String FLAG_SET = decodeFlag((short) 0, (short) 0, (short) 0).intern();
    public static final String FLAG_CLEAR = decodeFlag((short) 0, (short) 1, (short) 0).intern();
    /**
     * Request code of the camera video capture started by onPause2.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 200;
    /**
     * Request code of the content video picker started by onResume2.
     */
    private static final int REQUEST_VIDEO_SELECTION = 2;
    /**
     * Request code of the gallery image picker started by onStart2.
     */
    private static final int REQUEST_IMAGE = 101;
    /**
     * Request code of the camera photo started by onStop2.
     */
    private static final int REQUEST_CAPTURE = 102;
    /**
     * Uptime in milliseconds at which the current voice take began, set by startVoiceRecording and
     * exposed through getRecordStartTime.
     */
    private static long recordStartTime = 0L;
    /**
     * Handler on which recordTickRunnable is posted while recording; created in the static
     * initializer, so it is bound to the looper of the thread that first loads this class.
     */
    private static Handler recordHandler = new Handler();
    /**
     * elapsedTime, recordTickOffset and recordLastOffset are reset to 0 by every
     * startVoiceRecording; stopVoiceRecording adds elapsedTime to recordTickOffset when a take
     * ends.
     */
    public static long elapsedTime = 0L;
    public static long recordTickOffset = 0L;
    public static long recordLastOffset = 0L;
    private static final String LOG_TAG = OneToOneChatActivity.class.getSimpleName();
    /**
     * Chat kind of this screen; this class only ever assigns SINGLE.
     */
    private static ChatType chatType = ChatType.SINGLE;
    /**
     * Request code of the wallpaper image pick: onActivityResult reads the picked file path, shows
     * it as the window background and stores it for this partner.
     */
    private static final int REQUEST_BACKGROUND = 1;
    private static final int RESULT_CAMERA_IMAGE_CAPTURE = 999;
    /**
     * Request code whose result carries a "result" extra naming a built-in wallpaper drawable,
     * stored with a "drawable/" prefix.
     */
    private static final int REQUEST_VIDEO_PICKER = 555;
    public static int themeResId = R.style.Theme_Sherlock;
    /**
     * Posted by startVoiceRecording with no delay and removed from recordHandler by
     * stopVoiceRecording after a take.
     */
    private static Runnable recordTickRunnable = new RecordTickRunnable();
    /**
     * Load-more header row. initViews adds it only when the partner has more than 10 stored
     * messages, and loadMoreDatas hides it once the page arithmetic says the last page is reached.
     */
    public ViewGroup loadMoreView;
    public MultiDirectionSlidingDrawer slidingDrawer;
    ImageView onlineBadge;
    public ImageButton videoChatButton;
    public ImageButton voiceCallButton;
    /**
     * qbchatDir, mediaDir, subDir and mediaFile are scratch fields that prepareMediaFile and
     * copyMediaFile overwrite on every call.
     */
    File qbchatDir;
    ImageButton wallpaperButton;
    TextView statusText;
    ImageButton soundButton;
    private InputMethodManager inputMethodManager;
    String partnerName;
    File mediaDir;
    ImageButton deleteButton;
    public NetworkChecker sessionManager;
    /**
     * Written only through the static setLastUpdate.
     */
    private long lastUpdate;
    /**
     * Value of the "back" intent extra, read in initViews.
     */
    String backTarget;
    public ImageButton smileyButton;
    ToggleButton favoriteToggle;
    public ImageButton attachButton;
    /**
     * Scaled paging touch slop multiplied again by the display density in onCreate;
     * doubleTouchSlop is twice this value.
     */
    private float touchSlop;
    public ToggleButton alertToggle;
    File subDir;
    File mediaFile;
    public ToggleButton blockToggle;
    public ImageButton voiceRecordButton;
    public EmojiPopup attachPopup;
    public StatusListAdapter ringtoneAdapter;
    private int minFlingVelocity;
    public ImageButton sendButton;
    private float doubleTouchSlop;
    public List<ListEntry> messageList;
    ActionMode actionMode;
    ImageView profileImage;
    /**
     * Adapter index of the text row being edited. The edit menu action sets it, and sendNewMessage
     * updates the row at this index when the message id is already stored.
     */
    int editPosition;
    /**
     * Current poll task; startChatTimer replaces it with a new one and stopChatTimer cancels only
     * the task stored here.
     */
    TimerTask chatTimerTask;
    String chatPartnerId;
    public EmojiconEditText messageInput;
    public RelativeLayout voiceLayout;
    private String partnerNameValue;
    LinearLayout footerLayout;
    /**
     * The "isblocked" value read in initViews when a block row exists for this partner.
     */
    String blockedState;
    PhotoPickerPopup stickerPicker;
    public ToggleButton menuToggle;
    AlertDialog alertDialog = null;
    /**
     * Destination of the last copyMediaFile call; it is set even when the source file is missing
     * and nothing is written.
     */
    File copiedFile = null;
    boolean onlineStatus = false;
    public Handler uiHandler = new Handler();
    boolean pendingFlag = false;
    Timer timer = new Timer();
    /**
     * messageOffset is the row offset of the last page loaded and pageSize the number of rows
     * counted as shown; loadMoreDatas advances both by 10 per page.
     */
    int messageOffset = 0;
    int pageSize = 10;
    /**
     * True while the local user is composing; onStop sends a not-composing presence if it is still
     * set when the screen stops.
     */
    public boolean isTyping = false;
    /** Set while the list is being touch-scrolled (ChatScrollStateListener). */
    public static boolean isScrolling;
    /**
     * Connectivity from NetworkChecker, refreshed in onStart and at the start of each
     * sendNewMessage call.
     */
    public Boolean isOnline = false;
    /**
     * Starts at -1 and changes only through setScrollOffset.
     */
    private float scrollOffset = -1.0F;
    /**
     * 80 dp converted to pixels by App.dpToPx; read through getSlopPx.
     */
    private float slopPx = App.dpToPx(80.0F);
    boolean autoScroll = true;
    /**
     * Registered in onStart for the com.welvebex.welvebex.DISPLAY_MESSAGE action and unregistered
     * in onStop; the two calls have to stay paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver connectivityReceiver = new ChatBroadcastReceiver(this);

    /**
     * The static accessors below expose static fields, or private fields of a given screen, to
     * code outside this class.
     */
    public static TextView getTimerView() {
        return timerView;
    }

    /**
     * Returns the user_name read from the friend row in initViews, not the partnerName intent
     * extra.
     */
    public static String getPartnerName(OneToOneChatActivity chatActivity) {
        return chatActivity.partnerNameValue;
    }

    public static long getRecordStartTime() {
        return recordStartTime;
    }

    public static Handler getRecordHandler() {
        return recordHandler;
    }

    public static ListView getMessagesList() {
        return messagesList;
    }

    public static void setLastUpdate(OneToOneChatActivity chatActivity, long value) {
        chatActivity.lastUpdate = value;
    }

    public static void setScrollOffset(OneToOneChatActivity chatActivity, float value) {
        chatActivity.scrollOffset = value;
    }

    public static void setRecording(boolean recording) {
        isRecording = recording;
    }

    public static boolean isRecording() {
        return isRecording;
    }

    public static float getSlopPx(OneToOneChatActivity chatActivity) {
        return chatActivity.slopPx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(5L);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
        dateLabel = (TextView) findViewById(R.id.textView1);

        // Fresh cache per screen; from here on appContext and activity point at this screen, which
        // getChatActionBar and addMessage depend on.
        messageCache = new HashMap<String, ListEntry>();
        appContext = this;
        activity = this;

        // One shared database object obtained through getInstance.
        chatDatabase = ChatDatabase.getInstance(this);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Paging slop from ViewConfiguration times the density: a scaled slop of 32 px at density
        // 2.0 gives 64 px here, so doubleTouchSlop becomes 128 px.
        touchSlop = configuration.getScaledPagingTouchSlop() * metrics.density;
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        doubleTouchSlop = touchSlop * 2.0F;

        currentActivity = this;
        userPrefs = new UserPrefs(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The popup is anchored to the content root and told to watch for the soft keyboard;
        // AttachmentCallback receives its keyboard events.
        attachPopup = new EmojiPopup(findViewById(android.R.id.content), this, this);
        attachPopup.observeKeyboard();
        attachPopup.setKeyboardCallback(new AttachmentCallback(this));

        this.getWindow().getDecorView().findViewById(android.R.id.content);
        // The adapter is built over messageList here, and loadMessages later replaces it with a
        // new adapter over the same list before any rows are added.
        messageList = new ArrayList<ListEntry>();
        chatAdapter = new ChatMessageAdapter(appContext, getLayoutInflater(), messageList);

        // Marks the chat screen as open in preferences; onStop sets it back to false.
        userPrefs.setChatActivity(true);

        // initViews also assigns currentUserId, so the partner URL below has to be built after it.
        initViews();

        // Full URL for the partner id, used as the image address of the profile picture in
        // onResume and setupActionBar.
        chatPartnerId = UrlHelper.buildFullUrl(String.valueOf(currentUserId));

        // The partner's show-me-online value is compared with the value decode builds from
        // ENCODED[40]. On a match a ChatStatusSender asks for this one user's status with
        // HistoryCallback; otherwise the partner is stored as offline in MainActivity's online map
        // and the badge is redrawn.
        String show = chatDatabase.getShowMeOnline(currentUserId);
        if (show.equals(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)))) {
            ArrayList<Integer> uid = new ArrayList<Integer>();
            uid.add(currentUserId);
            new ChatStatusSender(uid, 1, new HistoryCallback(this));
        } else {
            HashMap<String, Boolean> onlineUsers = MainActivity.getInstance().onlineUsers;
            onlineUsers.put(String.valueOf(currentUserId), false);
            MainActivity.getInstance().onlineUsers = onlineUsers;
            // getCurrentActivity returns this screen, set a few lines earlier, and after the put
            // above the map holds this partner, so the badge update runs.
            if ((OneToOneChatActivity) getCurrentActivity() != null && !MainActivity.getInstance().onlineUsers.isEmpty())
                ((OneToOneChatActivity) getCurrentActivity()).updateOnlineBadge(MainActivity.getInstance().onlineUsers);
        }

        // Marks the partner's messages with the ENCODED[6] value before the unread counters are
        // refreshed.
        chatDatabase.markMessagesRead(String.valueOf(currentUserId),
                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));

        // Deletes the partner's badge counter row if one exists; the cursor is closed either way.
        Cursor badgeCursor = chatDatabase.getBadgeCounterById(String.valueOf(currentUserId));
        if (badgeCursor.getCount() != 0)
            chatDatabase.deleteBadgeCounter(String.valueOf(currentUserId));
        badgeCursor.close();

        new FriendsTabFragment.UnreadCountTask().execute();

        // The chat badge of the running MainActivity is refreshed.
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.new UnreadCountTask().execute(new Integer[0]);
        // The cached read-message entry for this partner, if present, has its unread count set to
        // 0.
        HashMap<String, ListItem> events = App.getInstance().getReadMessages();
        if (!events.isEmpty() && events.get(String.valueOf(currentUserId)) != null)
            events.get(String.valueOf(currentUserId)).setUnreadCount(0);

        // Polling starts last, once views, adapter and partner id are in place.
        startChatTimer();
    }

    /**
     * Schedules a new PollTask at once and then every 5,000 ms on the Timer's background thread. A
     * cancelled TimerTask cannot be scheduled again, so each start creates a new task.
     */
    public void startChatTimer() {
        chatTimerTask = new PollTask(this);
        timer.schedule(chatTimerTask, 0L, 5000L);
    }

    /**
     * Cancels the stored task only; the Timer itself stays alive for a later startChatTimer.
     */
    public void stopChatTimer() {
        if (chatTimerTask != null)
            chatTimerTask.cancel();
    }

    /**
     * Finds the views, wires listeners, loads the first message page, then sets currentUserId and
     * applies the partner's stored favorite, alert, block and wallpaper settings. The order
     * matters: currentUserId is assigned only after loadMessages, and every step after that reads
     * it.
     */
    private void initViews() {
        messagesList = (ListView) findViewById(R.id.messagesContainer);
        messagesList.setOnTouchListener(new ChatTouchListener(this));
        messagesList.setOnScrollListener(new ChatScrollStateListener(this));
        messageInput = (EmojiconEditText) findViewById(R.id.editMessage);
        setupInputTouch();
        smileyButton = (ImageButton) findViewById(R.id.button_smilly);
        voiceRecordButton = (ImageButton) findViewById(R.id.button_voicerecord);
        attachButton = (ImageButton) findViewById(R.id.button_addattachment);
        sendButton = (ImageButton) findViewById(R.id.chatSendButton);
        videoChatButton = (ImageButton) findViewById(R.id.button_videochat);
        voiceCallButton = (ImageButton) findViewById(R.id.button_voicecall);
        wallpaperButton = (ImageButton) findViewById(R.id.button_wallpaper);
        soundButton = (ImageButton) findViewById(R.id.button_sound);
        deleteButton = (ImageButton) findViewById(R.id.button_deleteconversation);
        alertToggle = (ToggleButton) findViewById(R.id.toggleButton_alert);
        favoriteToggle = (ToggleButton) findViewById(R.id.toggleButton_favorites);
        blockToggle = (ToggleButton) findViewById(R.id.toggleButton_blockuser);
        footerLayout = (LinearLayout) findViewById(R.id.footer_chatview);
        slidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        timerView = (TextView) findViewById(R.id.textView_timer);
        voiceLayout = (RelativeLayout) findViewById(R.id.voicelinear);
        deleteButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        videoChatButton.setOnClickListener(this);
        voiceCallButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        alertToggle.setOnClickListener(this);
        favoriteToggle.setOnClickListener(this);
        blockToggle.setOnClickListener(this);

        final Intent intent = getIntent();
        // The tags double as popup tab names: AttachmentClickListener passes the tapped button's
        // tag to showTab, and swaps the attach button's tag to "keyboard" while the popup is open.
        smileyButton.setTag("Smilly");
        attachButton.setTag("Attachment");
        smileyButton.setOnClickListener(new AttachmentClickListener());

        attachButton.setOnClickListener(new AttachmentClickListener());
        voiceRecordButton.setOnTouchListener(new VoiceRecordTouchListener(this));

        messagesList.setOnItemClickListener(this);
        messagesList.setOnItemLongClickListener(new ChatMessageLongClickListener(this));
        messageInput.addTextChangedListener(new MessageTextWatcher(this));

        // Partner id from the intent; 0 when the extra is missing.
        final int inFriendId = intent.getIntExtra("user_id", 0);
        backTarget = intent.getStringExtra("back");
        final byte b = ENCODED[54];
        // Partner name from an extra whose key decode builds.
        this.partnerName = intent.getStringExtra(decode(49, b, (byte) (b | 112)));
        onlineStatus = intent.getBooleanExtra("onlinestatus", false);

        // The header is inflated without attaching and added only when more than 10 messages are
        // stored. With it present, every list position is one higher than the adapter index, which
        // onItemClick corrects for.
        loadMoreView = (ViewGroup) getLayoutInflater().inflate(R.layout.load_more_button, messagesList, false);
        Cursor moreCursor = chatDatabase.getMessages(ChatConstants.userKey(String.valueOf(inFriendId)), false);
        if (moreCursor != null && moreCursor.getCount() > 10)
            messagesList.addHeaderView(loadMoreView, null, false);
        if (moreCursor != null)
            moreCursor.close();
        // First page from offset "0"; the empty mode makes addMessage append rows in cursor order.
        loadMessages(inFriendId, String.valueOf(messageOffset), "");

        // From here on the partner id is read from the static field, which sendNewMessage uses too;
        // the steps above use inFriendId directly.
        currentUserId = inFriendId;

        // A forwarded text in the intent is sent at once as a new message, with a fresh short id
        // and the current time formatted by a decoded pattern.
        if (intent.getStringExtra("forwordmessage") != null) {
            final Date now = new Date();
            String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                    (byte) (ENCODED[12] | 66))).format(now.getTime());
            String forwardedMessage = intent.getStringExtra("forwordmessage");
            String customMessageId = AppUtils.randomShortId();
            String status = decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116));
            sendNewMessage(forwardedMessage, inFriendId, customMessageId, format, status,
                    decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
        }

        sendButton.setOnClickListener(new SendClickListener(this));

        // Reads the friend row; the loop keeps the values of the last row. If no row exists,
        // getString on the empty cursor throws, the catch ends the block, and the favorite toggle
        // and partnerNameValue stay unset.
        try {
            Cursor favoriteCursor = chatDatabase.getFriend(currentUserId);
            favoriteCursor.moveToFirst();
            do {
                final String fvcontent = favoriteCursor.getString(favoriteCursor.getColumnIndex("isfavorite"));
                partnerNameValue = favoriteCursor.getString(favoriteCursor.getColumnIndex("user_name"));
                if (fvcontent.equals(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)))) {
                    favoriteToggle.setChecked(true);
                } else {
                    favoriteToggle.setChecked(false);
                }
            } while (favoriteCursor.moveToNext());
            favoriteCursor.close();
        } catch (Exception e) {

        }

        // The action bar is built after partnerNameValue is read, so its title shows the stored
        // name.
        setupActionBar(getChatActionBar());
        // The alert toggle follows the sound_on_off value of the last row; a null value or any
        // value other than the ENCODED[40] value leaves it unchecked.
        Cursor alertCursor = chatDatabase.getFriendsSound(String.valueOf(currentUserId));
        if (alertCursor.getCount() != 0) {
            alertCursor.moveToFirst();

            do {
                String soundValue = alertCursor.getString(alertCursor.getColumnIndex("sound_on_off"));

                if (soundValue != null) {
                    if (soundValue.equals(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)))) {
                        alertToggle.setChecked(true);
                    } else {
                        alertToggle.setChecked(false);
                    }
                } else {
                    alertToggle.setChecked(false);
                }
            } while (alertCursor.moveToNext());
        }
        alertCursor.close();

        // When a block row exists and equals the ENCODED[40] value, the toggle is checked and the
        // send, call, record, emoji and attach controls are disabled. Without a row, one is
        // inserted with the ENCODED[6] value. updateOnlineControls in onStart later sets these
        // controls' enabled state again from the service binding.
        Cursor blockedCursor = chatDatabase.getBlockedUser(currentUserId);
        if (blockedCursor.getCount() != 0) {
            blockedCursor.moveToFirst();
            blockedState = blockedCursor.getString(blockedCursor.getColumnIndex("isblocked"));
            if (blockedState.equals(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)))) {
                blockToggle.setChecked(true);
                sendButton.setEnabled(false);
                videoChatButton.setEnabled(false);
                voiceCallButton.setEnabled(false);
                voiceRecordButton.setEnabled(false);
                smileyButton.setEnabled(false);
                attachButton.setEnabled(false);
            } else {
                blockToggle.setChecked(false);
            }

        } else {
            chatDatabase.insertBlockedUser(currentUserId, decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
        }
        blockedCursor.close();
        // Wallpaper choice, in this order: a stored image file that exists is decoded and used;
        // otherwise a stored type equal to the ENCODED[38] value means the path names a drawable
        // resource, as stored by the REQUEST_VIDEO_PICKER result; otherwise mypic24. Without a
        // row, an empty one is inserted and mypic24 is used.
        Cursor bgCursor = chatDatabase.getChatBackground(String.valueOf(currentUserId));
        if (bgCursor.getCount() != 0) {
            bgCursor.moveToFirst();
            String imgPath = bgCursor.getString(bgCursor.getColumnIndex("chat_bg"));
            String imgType = bgCursor.getString(bgCursor.getColumnIndex("WALL_IMG_TYPE"));
            File wallImg = new File(imgPath);
            if (!imgPath.equals("") && wallImg.exists()) {
                Bitmap picture = BitmapFactory.decodeFile(imgPath);
                BitmapDrawable background = new BitmapDrawable(picture);
                getWindow().setBackgroundDrawable(background);
            } else {
                if (imgType.equals(decode(ENCODED[38], ENCODED[6], (byte) (ENCODED[6] | 116)))) {
                    int imageResource = getResources().getIdentifier(imgPath, null, getPackageName());
                    Drawable image = getResources().getDrawable(imageResource);
                    getWindow().setBackgroundDrawable(image);
                } else {
                    @SuppressWarnings("deprecation")
                    Drawable image = getResources().getDrawable(R.drawable.mypic24);
                    getWindow().setBackgroundDrawable(image);
                }

            }

        } else {
            chatDatabase.insertChatBackground(String.valueOf(currentUserId), "", "");
            @SuppressWarnings("deprecation")
            Drawable image = getResources().getDrawable(R.drawable.mypic24);
            getWindow().setBackgroundDrawable(image);
        }
        bgCursor.close();
    }

    /**
     * Adds one entry to the adapter and updates the date label. editMessage equal to
     * ChatConstants.trueValue means an older page is loading and the entry goes in at index 1; any
     * other value appends. A cmd equal to callInfoKey rebuilds the entry as a new DateHeader, so
     * chatEntry has to be a DateHeader then. Any exception, including a null editMessage, ends the
     * call silently.
     */
    public static void addMessage(ListEntry chatEntry, String editMessage, String cmd) {
        try {
            // Starts at 2 so that a date that cannot be parsed falls through to the day-string
            // branch.
            long daysDifference = 2L;

            try {
                daysDifference = ChatDateUtils.daysSince(chatEntry.getDate());
            } catch (ParseException pex) {

            }

            // 0 days shows the today string and 1 the yesterday string; anything else tries
            // ChatDateUtils.toDayString and keeps the raw date if that throws.
            if (daysDifference == 0L)
                dateLabel.setText(appContext.getResources().getString(R.string.today));
            else if (daysDifference == 1L)
                dateLabel.setText(appContext.getResources().getString(R.string.yesterday));
            else {
                String heading = chatEntry.getDate();
                try {
                    heading = ChatDateUtils.toDayString(chatEntry.getDate());
                } catch (Exception ex) {

                }
                dateLabel.setText(heading);
            }

            messageCache.put(chatEntry.getSenderId(), chatEntry);

            // An empty adapter takes the entry as is, whatever the mode.
            if (chatAdapter.getCount() == 0) {

                if (cmd != null && cmd.equals(ChatConstants.callInfoKey)) {
                    chatAdapter.add(new DateHeader(chatEntry.getDate(), ((DateHeader) chatEntry).getText()));
                    chatAdapter.notifyDataSetChanged();
                } else {
                    chatAdapter.add(chatEntry);
                    chatAdapter.notifyDataSetChanged();
                }

            } else {
                List<ListEntry> allItems = chatAdapter.getAllItems();
                // For normal adds this same-date branch and the final branch both append, so the
                // date comparison only changes how call-info headers are added: chatAdapter.add
                // here, allItems.add in the final branch.
                if (!editMessage.equals(ChatConstants.trueValue)
                        && chatAdapter.getItem(chatAdapter.getCount() - 1).getDate().equals(chatEntry.getDate())) {
                    if (cmd != null && cmd.equals(ChatConstants.callInfoKey)) {
                        chatAdapter.add(new DateHeader(chatEntry.getDate(), ((DateHeader) chatEntry).getText()));
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        chatAdapter.add(chatEntry);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (editMessage.equals(ChatConstants.trueValue)
                        && chatAdapter.getItem(1).getDate().equals(chatEntry.getDate())) {
                    if (cmd != null && cmd.equals(ChatConstants.callInfoKey)) {
                        allItems.add(1, new DateHeader(chatEntry.getDate(), ((DateHeader) chatEntry).getText()));
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        // Older-page entries go in at index 1, so each lands above the one
                        // inserted before it: with [A, B], inserting X gives [A, X, B], and then Y
                        // gives [A, Y, X, B].
                        allItems.add(1, chatEntry);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (editMessage.equals(ChatConstants.trueValue)) {
                    if (cmd != null && cmd.equals(ChatConstants.callInfoKey)) {
                        allItems.add(1, new DateHeader(chatEntry.getDate(), ((DateHeader) chatEntry).getText()));
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        allItems.add(1, chatEntry);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (cmd != null && cmd.equals(ChatConstants.callInfoKey)) {
                        allItems.add(new DateHeader(chatEntry.getDate(), ((DateHeader) chatEntry).getText()));
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        chatAdapter.add(chatEntry);
                        chatAdapter.notifyDataSetChanged();
                    }

                }
            }
            // lastMessageId takes the date, and the list is scrolled after every add, including
            // each row of a page load.
            lastMessageId = chatEntry.getDate();
            scrollToBottom();

        } catch (Exception ex) {

        }

    }

    /**
     * Posting queues the scroll on the list's message queue, so it runs in a later pass than the
     * data change that preceded it; any exception is ignored.
     */
    private static void scrollToBottom() {
        try {
            messagesList.post(new ScrollToBottomRunnable());
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the static adapter with one over the given list and attaches it.
     * ChatActionModeCallback reads messageList by adapter positions, and loadMessages passes
     * messageList itself.
     */
    public void setMessages(List<ListEntry> messageList) {
        chatAdapter = new ChatMessageAdapter(this, getLayoutInflater(), messageList);
        messagesList.setAdapter(chatAdapter);
    }

    @Override
    public void onStart() {

        // Registered before super.onStart; the matching unregister is in onStop.
        this.registerReceiver(connectivityReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
        ActivityTracker.track(this);
        super.onStart();
        // Connectivity is rechecked each time the screen starts, and the controls are enabled or
        // disabled to match the service binding.
        sessionManager = new NetworkChecker(App.getAppContext());
        isOnline = sessionManager.isConnected();
        updateOnlineControls();

    }

    @Override
    public void onResume() {
        // Tells MainActivity which partner is on screen and sends that id to the service with code
        // 2; onDestroy clears both and sends null with the same code.
        MainActivity.userName = String.valueOf(currentUserId);
        MainActivity.isReady = true;
        MainActivity.getInstance().sendToService(2, String.valueOf(currentUserId));
        App.getInstance().setCurrentActivity(this);
        super.onResume();
        try {
            // The profile picture is reloaded on every resume; failures are ignored.
            ImageLoader.getInstance().displayImage(chatPartnerId, profileImage, ImageOptions.userOptions);
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Undoes onStart's registration and the chat-open preference, cancels polling and, if the
        // user was still typing, sends a not-composing presence.
        this.unregisterReceiver(connectivityReceiver);
        userPrefs.setChatActivity(false);
        ActivityTracker.track(this);
        stopChatTimer();
        if (isTyping) {
            isTyping = false;
            sendPresence(ChatConstants.composingState, isTyping);
        }
        super.onStop();
    }

    /**
     * Replaces the action bar content with a custom view holding the back button, menu toggle,
     * partner name, status text and online badge. The badge shows online only when MainActivity's
     * online map has this partner mapped to true; an empty map, a missing entry or false shows
     * offline. Any exception leaves the bar as far as it got.
     */
    public void setupActionBar(ActionBar actionBar) {
        try {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            final LayoutInflater inflator = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View actionBarView = inflator.inflate(R.layout.custom_activitychat_actionbar, null);

            profileImage = (ImageView) actionBarView.findViewById(R.id.imageView_profile);
            Button backButton = (Button) actionBarView.findViewById(R.id.button_back);
            backButton.setText(getResources().getString(R.string.key_back));
            menuToggle = (ToggleButton) actionBarView.findViewById(R.id.button_taopmenu);
            TextView titleText = (TextView) actionBarView.findViewById(R.id.textView_friendname);
            statusText = (TextView) actionBarView.findViewById(R.id.ftextView_friendstatus);
            onlineBadge = (ImageView) actionBarView.findViewById(R.id.imageView_onlinebadge);
            titleText.setText(partnerNameValue);

            // A copy of the map is read, so changes to MainActivity's map during this method do
            // not affect the badge choice.
            HashMap<String, Boolean> users = new HashMap<String, Boolean>(MainActivity.getInstance().onlineUsers);
            if (!users.isEmpty()) {
                if (users.get(String.valueOf(currentUserId)) != null
                        && users.get(String.valueOf(currentUserId))) {
                    @SuppressWarnings("deprecation")
                    final Drawable onlineImg = getResources().getDrawable(R.drawable.badge_online);
                    onlineBadge.setImageDrawable(onlineImg);
                } else {
                    @SuppressWarnings("deprecation")
                    final Drawable onlineImg = getResources().getDrawable(R.drawable.badge_offline);
                    onlineBadge.setImageDrawable(onlineImg);
                }

            } else {
                @SuppressWarnings("deprecation")
                final Drawable onlineImg = getResources().getDrawable(R.drawable.badge_offline);
                onlineBadge.setImageDrawable(onlineImg);
            }

            ImageLoader.getInstance().displayImage(chatPartnerId, profileImage, ImageOptions.userOptions);
            profileImage.setOnClickListener(new ProfileClickListener(this));
            backButton.setOnClickListener(new BackClickListener(this));
            menuToggle.setOnClickListener(new ChatToggleClickListener(this));
            actionBar.setCustomView(actionBarView);

        } catch (Exception ex) {

        }

    }

    /**
     * The cast works once onCreate has set appContext to this screen.
     */
    public static ActionBar getChatActionBar() {
        return ((SherlockFragmentActivity) appContext).getSupportActionBar();
    }

    /**
     * Dispatches the drawer buttons and toggles registered in initViews; every exception is caught
     * and ignored.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {

            case R.id.button_deleteconversation: {
                // The confirm dialog appears only when the partner has stored messages. It is
                // built with the listener objects present at that moment; the second
                // prepareDialogListeners call replaces only the static fields, not the dialog's
                // listeners.
                Cursor cursor = chatDatabase.getMessages(ChatConstants.userKey(String.valueOf(currentUserId)), false);
                if (cursor.getCount() != 0) {
                    prepareDialogListeners();
                    final Dialog dialog = DialogUtils.createAlertDialog(this, R.string.delete_conversation_title,
                            R.string.delete_conversation_message, R.string.dlg_ok, deleteCancelListener, deleteOkListener);
                    prepareDialogListeners();
                    dialog.show();
                    DialogUtils.applyDividerColor(this, dialog);
                }
                cursor.close();
                break;
            }
            // Calls need API 16 or later and a bound service; without the binding the tap does
            // nothing. The call id is six digits from RandomGenerator.nextInt(100000, 999999). The
            // voice call branch below differs only in calltype.
            case R.id.button_videochat:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    boolean isConnected = MainActivity.getInstance().isServiceBound();
                    if (isConnected) {
                        String uid = String.valueOf(new RandomGenerator().nextInt(100000, 999999));
                        Intent i = new Intent(this, VoiceCallActivity.class);
                        i.putExtra(decode((byte) -ENCODED[109], ENCODED[14], (byte) -ENCODED[32]), partnerNameValue);
                        i.putExtra("calltype", "outgoingvideocall");
                        i.putExtra(decode((byte) (ENCODED[21] + 1), ENCODED[17], (byte) (ENCODED[17] | 100)), uid);
                        i.putExtra(decode(69, ENCODED[50], (short) 43), String.valueOf(currentUserId));
                        i.putExtra(decode((byte) -ENCODED[103], ENCODED[115], (byte) (ENCODED[30] - 1)),
                                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                        i.putStringArrayListExtra("groupcallusers", null);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    DialogUtils.showLongToast(appContext, getResources().getString(R.string.key_no_call));
                }
                break;

            case R.id.button_voicecall:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    boolean isConnected = MainActivity.getInstance().isServiceBound();
                    if (isConnected) {
                        String uid = String.valueOf(new RandomGenerator().nextInt(100000, 999999));
                        Intent i = new Intent(this, VoiceCallActivity.class);
                        i.putExtra(decode((byte) -ENCODED[109], ENCODED[14], (byte) -ENCODED[32]), partnerNameValue);
                        i.putExtra("calltype", "outgoingvoicecall");
                        i.putExtra(decode((byte) (ENCODED[21] + 1), ENCODED[17], (byte) (ENCODED[17] | 100)), uid);
                        i.putExtra(decode(69, ENCODED[50], (short) 43), String.valueOf(currentUserId));
                        i.putExtra(decode((byte) -ENCODED[103], ENCODED[115], (byte) (ENCODED[30] - 1)),
                                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                        i.putStringArrayListExtra("groupcallusers", null);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    DialogUtils.showLongToast(appContext, getResources().getString(R.string.key_no_call));
                }
                break;
            case R.id.button_wallpaper:
                // Opens the wallpaper picker popup; stickerPicker is kept so onActivityResult can
                // dismiss it after a choice.
                stickerPicker = new PhotoPickerPopup(this, messageInput, 0, new ChatThemeApplier(this));
                break;
            case R.id.toggleButton_alert:
                // Stores the alert state as the ENCODED[40] value when checked and the ENCODED[6]
                // value when not, updating the sound row if one exists and inserting one if not.
                // Only the checked branch has its own try and null-checks the cursor; the
                // unchecked branch relies on the outer catch.
                if (alertToggle.isChecked()) {
                    try {
                        Cursor soundCursor = chatDatabase.getFriendsSound(String.valueOf(currentUserId));
                        if (soundCursor != null) {
                            if (soundCursor.getCount() != 0) {
                                chatDatabase.updateSoundOnOff(String.valueOf(currentUserId),
                                        decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)));
                            } else {
                                chatDatabase.insertSoundOnOff(String.valueOf(currentUserId),
                                        decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)));
                            }
                            soundCursor.close();
                        }

                    } catch (Exception ex) {

                    }
                } else {
                    Cursor soundCursor = chatDatabase.getFriendsSound(String.valueOf(currentUserId));
                    if (soundCursor.getCount() != 0) {
                        chatDatabase.updateSoundOnOff(String.valueOf(currentUserId),
                                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                    } else {
                        chatDatabase.insertSoundOnOff(String.valueOf(currentUserId),
                                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                    }
                    soundCursor.close();

                }
                break;
            case R.id.toggleButton_blockuser:
                // The toggle stays disabled while the request runs; ChatModeRejectCallback handles
                // the checked request and ChatModeAcceptCallback the unchecked one, which differ
                // in their first argument.
                blockToggle.setEnabled(false);
                if (blockToggle.isChecked()) {
                    PostRequestTask block = new PostRequestTask(this, new ChatModeRejectCallback(this));
                    block.execute(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId), userPrefs.getTableKeyI());
                } else {
                    PostRequestTask unBlock = new PostRequestTask(this, new ChatModeAcceptCallback(this));
                    unBlock.execute(decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId), userPrefs.getTableKeyI());
                }
                break;
            case R.id.toggleButton_favorites:
                // Favorite state is saved as the ENCODED[40] or ENCODED[6] value, and the partner
                // is moved between two App groups whose names decode builds: added to one and
                // removed from the other, swapped when unchecked.
                if (favoriteToggle.isChecked()) {
                    chatDatabase.updateFavorite(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            currentUserId);
                    App.getInstance().addGroupMember(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId));
                    App.getInstance().removeGroupMember(decode(ENCODED[38], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId));
                } else {
                    chatDatabase.updateFavorite(decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            currentUserId);
                    App.getInstance().removeGroupMember(decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId));
                    App.getInstance().addGroupMember(decode(ENCODED[38], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            String.valueOf(currentUserId));
                }
                break;
            case R.id.button_sound:
                // Ringtone names shown by showListDialog in "ringtone" mode; the saved choice is
                // matched against these exact strings.
                final String[] rt = { "default", "dous", "oplo", "sinbou", "uih", "weto", "yutti", "breaki",
                        "huwi", "jaww", "klop", "kronke", "lepo", "nilo", "nuio", "slowi", "soff", "ticky",
                        "dyang", "guard", "lou", "manoj", "twan" };
                showListDialog(rt, "ringtone");
                break;

            default:
                break;

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Creates new listener objects for the delete dialog. It has to run before the dialog is
     * built, because the dialog keeps the references passed to it at that moment.
     */
    public void prepareDialogListeners() {
        try {
            deleteOkListener = new StopRecordingDialogListener(this);

            deleteCancelListener = new ClearChatDialogListener(this);
        } catch (Exception ex) {

        }
    }

    /**
     * Handles every picker and camera result started from this screen. Request codes 1, 1888 and
     * 555 set the chat wallpaper; 101, 102, 2 and 200 send an image or video. Any exception, such
     * as a null cursor or a missing extra, is swallowed after whatever steps already ran.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && null != data) {
                Uri imageUri = data.getData();
                // The content query asks for one column whose name decode builds, and the file
                // path is read from it.
                String[] columnArray = { decode(ENCODED[105], ENCODED[54], (byte) -ENCODED[22]) };
                Cursor c = getContentResolver().query(imageUri, columnArray, null, null, null);
                c.moveToFirst();
                String imgPath = c.getString(c.getColumnIndex(columnArray[0]));
                c.close();

                Bitmap picture = BitmapFactory.decodeFile(imgPath);
                BitmapDrawable background = new BitmapDrawable(picture);
                getWindow().setBackgroundDrawable(background);
                chatDatabase.updateChatBackground(String.valueOf(currentUserId), imgPath,
                        decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)));
                // stickerPicker exists only after the wallpaper button opened the popup; the
                // background is already saved by then, so a null here only skips the dismiss and
                // the drawer close.
                stickerPicker.dismiss();
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                    menuToggle.setChecked(false);
                }
            } else if (requestCode == 1888 && resultCode == RESULT_OK) {
                // The camera returns a bitmap under a decoded extras key; it becomes the
                // background, is inserted into the media store, and the resulting file path is
                // saved.
                Bitmap imageBitmap = (Bitmap) data.getExtras()
                        .get(decode(ENCODED[30], ENCODED[14], ENCODED[68]));
                BitmapDrawable background = new BitmapDrawable(imageBitmap);
                getWindow().setBackgroundDrawable(background);
                Uri uri = ImageUtils.insertBitmapImage(this, imageBitmap);
                File finalFile = new File(ImageUtils.getStringFromUri(this, uri));
                chatDatabase.updateChatBackground(String.valueOf(currentUserId), finalFile.getPath(),
                        decode(ENCODED[40], ENCODED[6], (byte) (ENCODED[6] | 116)));
                stickerPicker.dismiss();
            } else if (requestCode == REQUEST_VIDEO_PICKER && resultCode == RESULT_OK) {
                // The result names a drawable, saved with a "drawable/" prefix and the ENCODED[38]
                // type; initViews later resolves the same string with getIdentifier.
                String wallpaper = "drawable/" + data.getStringExtra("result");
                chatDatabase.updateChatBackground(String.valueOf(currentUserId), wallpaper,
                        decode(ENCODED[38], ENCODED[6], (byte) (ENCODED[6] | 116)));
                int imageResource = getResources().getIdentifier(wallpaper, null, getPackageName());
                Drawable image = getResources().getDrawable(imageResource);
                getWindow().setBackgroundDrawable(image);
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                    menuToggle.setChecked(false);
                }
            } else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && null != data) {
                // Gallery pick for sending: the path goes to sendImageFile, which resizes a copy
                // and sends it.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { decode(ENCODED[105], ENCODED[54], (byte) -ENCODED[22]) };

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                sendImageFile(picturePath);
            } else {
                // The remaining codes share this branch, and the keyboard is hidden first for all
                // of them.
                hideKeyboard();

                // Camera photo: the thumbnail bitmap is written to the media store and sent from
                // the resulting path.
                if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
                    if (null != data) {
                        Bitmap thumbnail = (Bitmap) data.getExtras()
                                .get(decode(ENCODED[30], ENCODED[14], ENCODED[68]));
                        Uri uri = UrlHelper.insertBitmap(getApplicationContext(), thumbnail);
                        String path = UrlHelper.getImagePath(getApplicationContext(), uri);
                        sendImageFile(new File(path).getPath());
                    }
                } else if (requestCode == REQUEST_VIDEO_SELECTION && resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    String picturePath;
                    // API 21 and later resolve the path through AppUtils.getPathFromUri; older
                    // versions query the content resolver directly.
                    if (Build.VERSION.SDK_INT >= 21)
                        picturePath = AppUtils.getPathFromUri(this, uri);
                    else {
                        String[] filePathColumn = { decode(ENCODED[105], ENCODED[54], (byte) -ENCODED[22]) };
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        cursor.close();
                    }
                    if (picturePath != null) {
                        File videoFile = new File(picturePath);
                        // MediaPlayer.create returns null when it cannot open the file, and the
                        // resulting exception ends this branch without a message.
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(picturePath));
                        int duration = mp.getDuration();
                        mp.release();

                        // Truncating conversion: 10,900 ms gives 10 seconds and passes; 11,000 ms
                        // gives 11 and fails.
                        long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);

                        if (videoFile.exists()) {
                            ThumbnailUtils.createVideoThumbnail(picturePath, 1);
                            // Limits are 2 MB (2,097,152 bytes) and 10 seconds. A 1.5 MB, 8-second
                            // clip is copied, stored and uploaded; a 2.5 MB or 12-second clip gets
                            // the too-large toast.
                            if (videoFile.length() / 1024.0 / 1024.0 <= 2.0 && durationSeconds <= 10L) {
                                // The picked file is copied into the app's video folder under a
                                // millisecond-stamped name, then a pending row and a SentVideoItem
                                // are added before the upload starts.
                                String videoName = "QBVIDEO_" + System.currentTimeMillis() + ".mp4";
                                copyMediaFile(videoFile, videoName, ChatConstants.videoContentKey);
                                String customMessageId = AppUtils.randomShortId();
                                Date now = new Date();
                                String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                                        (byte) (ENCODED[12] | 66))).format(now.getTime());
                                chatDatabase.insertMessageIntoTable(String.valueOf(currentUserId), customMessageId,
                                        userPrefs.getTableKeyI(), String.valueOf(currentUserId), videoName,
                                        ChatConstants.videoContentKey, ChatConstants.outgoingType,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        "USER_" + String.valueOf(currentUserId), format, null,
                                        ChatConstants.pendingStateKey,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                                // The SentVideoItem is added to the list before FileUploader
                                // starts, so the pending row shows while the upload runs.
                                SentVideoItem sent = new SentVideoItem(videoName, customMessageId,
                                        ChatConstants.outgoingType, appContext, String.valueOf(currentUserId), format,
                                        "", ChatConstants.pendingStateKey,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                                addMessage(sent, "", "");
                                String path = "/mnt/sdcard/.QBCHAT/QBCHAT_VIDEO/SENT/" + videoName;
                                new FileUploader(this, userPrefs.getTableKeyI(), String.valueOf(currentUserId), path,
                                        customMessageId, sent, "mp4", videoName, format);
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.key_vid_large),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
                    if (resultCode == RESULT_OK) {
                        data.getData();
                        // The copy goes into a new file from prepareMediaFile(2). On an IOException
                        // during copying the partial file is deleted there, so it no longer
                        // exists. Only existence and size are checked here.
                        File videoFile = copyVideoFromIntent(data);
                        if (videoFile.exists()) {
                            // Only size is checked, because onPause2 (capture video) asks the camera for at
                            // most 10 seconds through EXTRA_DURATION_LIMIT.
                            if (videoFile.length() / 1024.0 / 1024.0 <= 2.0) {
                                String customMessageId = AppUtils.randomShortId();
                                Date now = new Date();
                                String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                                        (byte) (ENCODED[12] | 66))).format(now.getTime());
                                chatDatabase.insertMessageIntoTable(String.valueOf(currentUserId), customMessageId,
                                        userPrefs.getTableKeyI(), String.valueOf(currentUserId), videoFile.getName(),
                                        ChatConstants.videoContentKey, ChatConstants.outgoingType,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        "USER_" + String.valueOf(currentUserId), format, null,
                                        ChatConstants.pendingStateKey,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                                SentVideoItem sent = new SentVideoItem(videoFile.getName(), customMessageId,
                                        ChatConstants.outgoingType, appContext, String.valueOf(currentUserId), format, "",
                                        ChatConstants.pendingStateKey,
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                                        decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                                addMessage(sent, "", "");
                                // Here the upload path is the captured copy itself.
                                String path = videoFile.getPath();
                                new FileUploader(this, userPrefs.getTableKeyI(), String.valueOf(currentUserId), path,
                                        customMessageId, sent, "mp4", videoFile.getName(), format);
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.key_vid_large),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (resultCode != RESULT_CANCELED) {
                        // A cancelled capture is ignored silently; any other non-OK result shows
                        // this capture-failed toast.
                        Toast.makeText(this, getResources().getString(R.string.key_vid_cap_failed), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private void setupInputTouch() {
        messageInput.setOnTouchListener(new OneToOneInputTouchListener(this));
    }

    /**
     * Lets other classes hide the keyboard of a given screen.
     */
    public static void hideKeyboardFor(OneToOneChatActivity chatActivity) {
        chatActivity.hideKeyboard();
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    /**
     * Sends or edits one text message. If chatId is already stored, it is an edit: the stored text
     * and the row at editPosition are updated and sendButton's tag is cleared. Otherwise a pending
     * row is inserted, a TextRow added and a CheckDelivered started. Online, edits and new
     * messages also go to the service; offline, new messages are copied to the resend table and
     * edits change only the text locally.
     */
    public void sendNewMessage(String message, int userId, String chatId, String time, String deliveryState,
            String sentState) {

        try {
            sessionManager = new NetworkChecker(App.getAppContext());
            isOnline = sessionManager.isConnected();
            if (isOnline) {

                // Looks the id up under the partner's user key; a stored row means this send is an
                // edit.
                Cursor cursor = chatDatabase.getMessageById(ChatConstants.userKey(String.valueOf(userId)), chatId);
                if (cursor.getCount() != 0) {
                    chatDatabase.updateMessageText(userId, message, chatId, ChatConstants.outgoingType);
                    // Online edits also write content, delivery and sent state to the database;
                    // the offline branch updates only the text.
                    chatDatabase.updateMessageContent(String.valueOf(userId), chatId, message, deliveryState,
                            sentState);
                    ((TextRow) chatAdapter.getAllItems().get(editPosition)).updateState(message, deliveryState,
                            sentState);
                    chatAdapter.notifyDataSetChanged();
                    // Clearing the tag removes the message id that the edit action stored there.
                    sendButton.setTag(null);
                    MainActivity.getInstance().sendToService(1,
                            MessageUrlBuilder.buildStampedUrlWithRelay(chatId, time, message, String.valueOf(userId)));
                    try {
                        App.getInstance().editMessage(App.getInstance().getReadMessages(), String.valueOf(currentUserId),
                                "sender_id", false);
                    } catch (Exception ex) {

                    }
                } else {
                    // The stored row gets a freshly formatted time, while the TextRow and the
                    // service URL use the time argument passed in.
                    final Date now = new Date();
                    String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                            (byte) (ENCODED[12] | 66))).format(now.getTime());
                    chatDatabase.insertMessageIntoTable(String.valueOf(currentUserId), chatId,
                            userPrefs.getTableKeyI(), String.valueOf(userId), message,
                            ChatConstants.textMessageKey, ChatConstants.outgoingType,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            ChatConstants.userKey(String.valueOf(userId)), format, null,
                            ChatConstants.pendingStateKey,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));

                    // Online, the new row carries two copies of the ENCODED[6] value; offline, it
                    // carries the deliveryState and sentState passed in.
                    addMessage(new TextRow(message, chatId, ChatConstants.outgoingType, time,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116))), "", "");
                    new CheckDelivered(this, chatId, String.valueOf(userId));
                    MainActivity.getInstance().sendToService(1,
                            MessageUrlBuilder.buildEncodedUrlWithAuth(chatId, time, message, String.valueOf(userId)));
                }
                cursor.close();
            } else {
                Cursor cursor = chatDatabase.getMessageById(ChatConstants.userKey(String.valueOf(userId)), chatId);
                if (cursor.getCount() != 0) {
                    chatDatabase.updateMessageText(userId, message, chatId, ChatConstants.outgoingType);
                    ((TextRow) chatAdapter.getAllItems().get(editPosition)).updateState(message, deliveryState,
                            sentState);
                    chatAdapter.notifyDataSetChanged();
                    sendButton.setTag(null);
                } else {
                    final Date now = new Date();
                    String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                            (byte) (ENCODED[12] | 66))).format(now.getTime());
                    chatDatabase.insertMessageIntoTable(String.valueOf(currentUserId), chatId,
                            userPrefs.getTableKeyI(), String.valueOf(userId), message,
                            ChatConstants.textMessageKey, ChatConstants.outgoingType,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            ChatConstants.userKey(String.valueOf(userId)), format, null,
                            ChatConstants.pendingStateKey,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                    addMessage(new TextRow(message, chatId, ChatConstants.outgoingType, time, deliveryState,
                            sentState), "", "");
                    new CheckDelivered(this, chatId, String.valueOf(userId));
                    // Offline messages are also copied to the resend table by chat key and id.
                    chatDatabase.copyMessageToResend(ChatConstants.userKey(String.valueOf(userId)), chatId);
                }
                cursor.close();
            }

            // Runs after every path that did not throw, online or offline.
            App.getInstance().updateMessageContent(App.getInstance().getReadMessages(), String.valueOf(userId),
                    "sender_id", false);

            App.getInstance().updateMessageContent(App.getInstance().getIncomingMessages(), String.valueOf(userId),
                    "sender_id", false);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds list entries from one page of stored messages. A new adapter over messageList is
     * attached first; mode ChatConstants.trueValue reads the recent-messages page and any other
     * mode the normal page, and mode is passed on as addMessage's editMessage. Each row becomes a
     * sender or receiver entry by content type, chosen by whether sender_id or receiver_id equals
     * the local user's key; rows matching neither add nothing.
     */
    private void loadMessages(int userId, String offset, String mode) {
        Cursor cursor = null;
        try {
            setMessages(messageList);
            if (mode.equals(ChatConstants.trueValue))
                cursor = chatDatabase.getRecentMessagesPage(ChatConstants.userKey(String.valueOf(userId)), offset);
            else
                cursor = chatDatabase.getMessagesPage(ChatConstants.userKey(String.valueOf(userId)), offset);
            // An empty page makes moveToFirst return false, so the first getString throws; the
            // catch ends the load and finally closes the cursor.
            cursor.moveToFirst();
            do {
                // The chat id column name is built by decode.
                final String chatId = cursor.getString(cursor.getColumnIndex(decode((byte) -ENCODED[106],
                        ENCODED[52], (byte) (ENCODED[108] - 1))));
                final String content = cursor.getString(cursor.getColumnIndex("content_value"));
                final String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                final String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
                final String typeId = cursor.getString(cursor.getColumnIndex("content_type_id"));
                final String deliveryState = cursor.getString(cursor.getColumnIndex("isdelivered"));
                final String date = cursor.getString(cursor.getColumnIndex("message_date_time"));
                final String customMessageId = cursor.getString(cursor.getColumnIndex("custom_message_id"));
                final String sentStatus = cursor.getString(cursor.getColumnIndex("isfailed"));
                final String editState = cursor.getString(cursor.getColumnIndex("isedited"));
                final String deleteState = cursor.getString(cursor.getColumnIndex("isdeleted"));

                if (typeId.equals(ChatConstants.textMessageKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new TextRow(content, chatId, deliveryState, date, editState, deleteState), mode, "");

                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new TextReceiverRow(content, chatId, date, editState, deleteState), mode, "");
                    }
                } else if (typeId.equals(ChatConstants.soundEffectKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new SoundRow(content, chatId, deliveryState, date), mode, "");
                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new SoundReceiverRow(content, chatId, date), mode, "");
                    }
                } else if (typeId.equals(ChatConstants.stickImageKey) || typeId.equals(ChatConstants.localImageKey)
                        || typeId.equals(ChatConstants.localImageBunnyKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new StickerRow(content, chatId, deliveryState, date, appContext, typeId), mode, "");
                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new StickerImageRow(content, chatId, date, appContext, typeId), mode, "");
                    }
                } else if (typeId.equals(ChatConstants.imageContentKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new SenderImageItem(content, chatId, deliveryState, appContext, receiverId, date,
                                customMessageId, sentStatus, editState, deleteState), mode, "");

                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new ImageReceiverRow(content, chatId, date, receiverId, senderId, customMessageId,
                                deliveryState, editState, deleteState), mode, "");
                    }

                } else if (typeId.equals(ChatConstants.videoContentKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new SentVideoItem(content, chatId, deliveryState, appContext, receiverId, date,
                                customMessageId, sentStatus, editState, deleteState), mode, "");
                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new VideoRow(content, chatId, date, receiverId, senderId, customMessageId,
                                deliveryState, editState, deleteState), mode, "");
                    }
                } else if (typeId.equals(ChatConstants.voiceContentKey)) {
                    if (senderId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new VoiceSenderItem(content, chatId, appContext, deliveryState, receiverId, date,
                                customMessageId, sentStatus, editState, deleteState), mode, "");
                    } else if (receiverId.equals(userPrefs.getTableKeyI())) {
                        addMessage(new VoiceMessageItem(content, chatId, appContext, false, date, receiverId, senderId,
                                customMessageId, deliveryState, editState, deleteState), mode, "");
                    }
                } else if (typeId.equals(ChatConstants.callInfoKey)) {
                    // Call-info rows become DateHeaders whatever their sender, and typeId is
                    // passed as cmd so addMessage adds them as headers.
                    addMessage(new DateHeader(date, content), mode, typeId);
                }
            } while (cursor.moveToNext());
            cursor.close();

        } catch (Exception ex) {

        } finally {
            // Covers the exception path, where the close after the loop was skipped.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Starts a voice take. The partner is told recording began before the file exists. Output goes
     * under external storage in .QBCHAT/QBCHAT_VOICE plus a decoded subfolder, named with a
     * decoded timestamp pattern. Any failure is swallowed without changing isRecording.
     */
    public void startVoiceRecording() throws IOException {
        try {
            sendPresence(ChatConstants.isVoiceMsgKey, true);
            File directory = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
            if (!directory.exists())
                directory.mkdirs();

            File voiceDirectory = new File(directory.getPath(), "QBCHAT_VOICE");
            if (!voiceDirectory.exists())
                voiceDirectory.mkdirs();
            final byte b = ENCODED[14];
            File fileDirectory = new File(voiceDirectory.getPath(), decode(35, b, (byte) (b | 72)));

            if (!fileDirectory.exists())
                fileDirectory.mkdirs();
            Date date = new Date();
            String fileTimestamp = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[85],
                    (byte) -ENCODED[106])).format(date.getTime());
            recordedFile = new File(fileDirectory.getPath() + File.separator + "QBVOI_" + fileTimestamp + ".m4a");
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start; calling them out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordedFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Counters restart at 0 and the tick runnable is posted immediately, with
            // recordStartTime as its reference point.
            elapsedTime = 0L;
            recordTickOffset = 0L;
            recordLastOffset = 0L;
            recordStartTime = SystemClock.uptimeMillis();
            recordHandler.postDelayed(recordTickRunnable, 0L);

        } catch (Exception ex) {

        }
    }

    /**
     * Ends a voice take. The stop presence is sent even when nothing is recording. When
     * isRecording is set, the recorder is stopped and released, the file's duration is read, and a
     * take of at least one second is stored, shown and uploaded as pending; shorter takes stay on
     * disk unsent. The tick runnable is removed in both cases.
     */
    public void stopVoiceRecording() {
        try {
            sendPresence(ChatConstants.isVoiceMsgKey, false);
            if (isRecording) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when a take captured no valid
                    // data; that is swallowed here and the duration check below still runs.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                } catch (Exception e) {

                }

                // Duration comes from the file's metadata in milliseconds; the retriever is
                // released even if reading fails.
                MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
                long duration;
                try {
                    metaDataRetriever.setDataSource(recordedFile.getAbsolutePath());
                    duration = Long.parseLong(metaDataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    metaDataRetriever.release();
                }

                // This is the total length in whole seconds. 1,500 ms gives 1 and the take is
                // sent; 800 ms gives 0 and it is dropped; 61,200 ms gives 61.
                if (Integer.parseInt(String.valueOf(duration / 1000L)) >= 1) {
                    ((FragmentActivity) appContext).getSupportFragmentManager();
                    // The take gets a short random id and a timestamp from a decoded pattern; the
                    // pending row, the VoiceSenderItem and the upload all use that same id.
                    final String customMessageId = AppUtils.randomShortId();
                    Date date = new Date();
                    String format = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[12],
                            (byte) (ENCODED[12] | 66))).format(date.getTime());
                    chatDatabase.insertMessageIntoTable(String.valueOf(currentUserId),
                            customMessageId, userPrefs.getTableKeyI(), String.valueOf(currentUserId),
                            recordedFile.getName(), ChatConstants.voiceContentKey, ChatConstants.outgoingType,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            "USER_" + String.valueOf(currentUserId), format, null,
                            ChatConstants.pendingStateKey,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                    VoiceSenderItem sent = new VoiceSenderItem(recordedFile.getName(), customMessageId, appContext,
                            ChatConstants.outgoingType, String.valueOf(currentUserId), format, "",
                            ChatConstants.pendingStateKey,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)),
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)));
                    addMessage(sent, "", "");
                    String path = recordedFile.getPath();

                    new FileUploader(appContext, userPrefs.getTableKeyI(), String.valueOf(currentUserId), path,
                            customMessageId, sent, "m4a", recordedFile.getName(), format);
                }
                // Adds this take's elapsed time to recordTickOffset and stops the ticks.
                recordTickOffset += elapsedTime;
                recordHandler.removeCallbacks(recordTickRunnable);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Counterpart to onResume: clears MainActivity's open-chat name and ready flag and sends null
     * to the service with code 2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            MainActivity.userName = null;
            MainActivity.isReady = false;
            MainActivity.getInstance().sendToService(2, (CharSequence) null);
        } catch (Exception ex) {

        }
    }

    /**
     * Back closes one layer per press: with the drawer open and the popup showing, the first press
     * closes the drawer, the second dismisses the popup, and the third stops any playing shared
     * MediaPlayer and leaves. The attach button is reset to its attach icon and tag on every
     * press.
     */
    @Override
    public void onBackPressed() {
        try {
            attachButton.setTag("Attachment");
            attachButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_att));

            if (slidingDrawer.isOpened()) {
                slidingDrawer.close();
                menuToggle.setChecked(false);
            } else if (attachPopup != null && attachPopup.isShowing()) {
                attachPopup.dismiss();
            } else {
                MediaPlayer mp = App.getInstance().getMediaPlayer();
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.reset();
                }
                super.onBackPressed();

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the status text of every outgoing row whose id matches, across text, voice, image,
     * video, sound and sticker rows; receiver rows are not touched. The scan does not stop at the
     * first match, and the adapter is notified once per match.
     */
    public static void updateMessageStatus(String messageId, String status) {

        try {
            for (int i = 0; i < chatAdapter.getItems().size(); i++)
                if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_TEXT) {
                    TextRow item = (TextRow) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_VOICE) {
                    VoiceSenderItem item = (VoiceSenderItem) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_IMAGE) {
                    SenderImageItem item = (SenderImageItem) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_VIDEO) {
                    SentVideoItem item = (SentVideoItem) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_SOUND) {
                    SoundRow item = (SoundRow) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (((ListEntry) chatAdapter.getItems().get(i)).getViewRowType() == ViewType.SENDER_STICKIMAGE) {
                    StickerRow item = (StickerRow) chatAdapter.getItems().get(i);
                    if (item.matchesMessageId(messageId)) {
                        item.setText(status);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
        } catch (Exception ex) {

        }

    }

    public void refreshAdapter() {
        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Lets other classes select a row on a given screen.
     */
    public static void selectMessageFor(OneToOneChatActivity chatActivity, int position) {
        chatActivity.selectMessage(position);
    }

    /**
     * Keeps at most one row selected: tapping 5 while 3 is selected clears 3 and selects 5, and
     * tapping 5 again clears it. The action mode starts on the first selection and finishes when
     * none is left; its title shows the selected count. Transcript mode is turned off first so a
     * data change does not scroll the list to the bottom.
     */
    private void selectMessage(int position) {
        try {
            messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            if (chatAdapter.getSelectedCount() > 0
                    && chatAdapter.getSelectedItems().keyAt(0) != position) {

                int index = chatAdapter.getSelectedItems().keyAt(0);
                chatAdapter.setSelected(index, false);
            }
            chatAdapter.toggleSelection(position);
            boolean hasCheckedItems = chatAdapter.getSelectedCount() > 0;
            if (hasCheckedItems && actionMode == null) {
                actionMode = startActionMode(new ChatActionModeCallback());
            } else if (!hasCheckedItems && actionMode != null)
                actionMode.finish();
            if (actionMode != null) {
                actionMode.setTitle(String.valueOf(chatAdapter.getSelectedCount()));
                actionMode.invalidate();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Taps only select rows while an action mode is open. With more than 10 stored messages the
     * load-more header occupies position 0, so position 4 maps to adapter item 3. Date rows and
     * rows whose getHolder differs from the ENCODED[6] value are never selected. The drawer is
     * closed on any tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (slidingDrawer.isOpened()) {
                slidingDrawer.close();
                menuToggle.setChecked(false);
            }
            Cursor cursor = chatDatabase.getMessages(ChatConstants.userKey(String.valueOf(currentUserId)), false);
            if (actionMode != null) {
                if (cursor != null && cursor.getCount() > 10) {
                    if (chatAdapter.getItem(position - 1).getViewRowType() != ViewType.DATE_HOLDER) {
                        if (chatAdapter.getItem(position - 1).getHolder()
                                .equals(decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116))))
                            selectMessage(position - 1);
                    }
                } else {
                    if (chatAdapter.getItem(position).getViewRowType() != ViewType.DATE_HOLDER) {
                        if (chatAdapter.getItem(position).getHolder()
                                .equals(decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116))))
                            selectMessage(position);
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Applies a received status to every incoming text, image, video and voice row whose
     * getSenderName, getThumbUrl or getRemoteUrl equals userId; outgoing rows and other types are
     * skipped.
     */
    public void setReceivedStatus(String userId, String chatId, String status, String error) {

        try {
            List<ListEntry> items = chatAdapter.getAllItems();
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).getViewRowType() == ViewType.RECEIVER_TEXT)
                        && ((TextReceiverRow) items.get(i)).getSenderName().equals(userId)) {
                    ((TextReceiverRow) items.get(i)).updateMessage(chatId, status, error);
                    chatAdapter.notifyDataSetChanged();
                } else if ((items.get(i).getViewRowType() == ViewType.RECEIVER_IMAGE)
                        && ((ImageReceiverRow) items.get(i)).getSenderName().equals(userId)) {
                    ((ImageReceiverRow) items.get(i)).updateMessage(chatId, status, error);
                    chatAdapter.notifyDataSetChanged();
                } else if ((items.get(i).getViewRowType() == ViewType.RECEIVER_VIDEO)
                        && ((VideoRow) items.get(i)).getThumbUrl().equals(userId)) {
                    ((VideoRow) items.get(i)).updateFile(chatId, status, error);
                    chatAdapter.notifyDataSetChanged();
                } else if ((items.get(i).getViewRowType() == ViewType.RECEIVER_VOICE)
                        && ((VoiceMessageItem) items.get(i)).getRemoteUrl().equals(userId)) {
                    ((VoiceMessageItem) items.get(i)).update(chatId, status, error);
                    chatAdapter.notifyDataSetChanged();
                }

            }

        } catch (Exception ex) {

        }

    }

    /**
     * state must be the exact string "true": composing shows the typing text, voice shows the
     * recording text, and any other combination hides the status line.
     */
    public void showTypingIndicator(String state, String type) {
        try {
            if (state.equals("true") && type.equals(ChatConstants.composingState)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.key_typing));
            } else if (state.equals("true") && type.equals(ChatConstants.isVoiceMsgKey)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.key_recording));
            } else {
                statusText.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Tells the partner that the message presenceState (its id) was deleted, only while the
     * service is bound; otherwise shows the no-connection dialog.
     */
    public void handleStatusChange(final int int_reqid, final String presenceState) {
        try {
            boolean isConnected = MainActivity.getInstance().isServiceBound();
            if (isConnected) {
                final String user_status_Url = MessageUrlBuilder.buildUrlWithDefaults(String.valueOf(int_reqid),
                        presenceState, ChatDateUtils.currentDateTimeUtc());
                MainActivity.getInstance().sendToService(1, user_status_Url);
            } else {
                showErrorDialog(R.string.error, R.string.nointernetconnection);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Called when an upload finishes. A toast names the local id; then each matching outgoing
     * image, video or voice row has its progress hidden and its delivery state set to sent in the
     * database and on screen. Images match only when originalMessageId is imageTypeKey and videos
     * only when it is videoTypeKey; voice rows need only the id.
     */
    @Override
    public void onDetailedEvent(String message, String localMessageId, String originalMessageId,
            Object imageAttachment, String URL) {
        try {
            Toast.makeText(appContext,
                    getResources().getString(R.string.key_upl_finished) + " " + localMessageId, Toast.LENGTH_LONG)
                    .show();
            List<ListEntry> items = chatAdapter.getAllItems();
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).getViewRowType() == ViewType.SENDER_IMAGE)
                        && originalMessageId.equals(ChatConstants.imageTypeKey)
                        && ((SenderImageItem) items.get(i)).matchesMessageId(localMessageId)) {
                    ((SenderImageItem) items.get(i)).hideProgress();
                    chatDatabase.setDeliveryState(message, localMessageId, ChatConstants.sentStatusKey);
                    ((SenderImageItem) items.get(i)).setText(ChatConstants.sentStatusKey);
                    chatAdapter.notifyDataSetChanged();
                } else if ((items.get(i).getViewRowType() == ViewType.SENDER_VIDEO)
                        && originalMessageId.equals(ChatConstants.videoTypeKey)
                        && ((SentVideoItem) items.get(i)).matchesMessageId(localMessageId)) {
                    ((SentVideoItem) items.get(i)).hideProgress();
                    chatDatabase.setDeliveryState(message, localMessageId, ChatConstants.sentStatusKey);
                    ((SentVideoItem) items.get(i)).setText(ChatConstants.sentStatusKey);
                    chatAdapter.notifyDataSetChanged();
                } else if ((items.get(i).getViewRowType() == ViewType.SENDER_VOICE)
                        && ((VoiceSenderItem) items.get(i)).matchesMessageId(localMessageId)) {
                    ((VoiceSenderItem) items.get(i)).hideProgress();
                    chatDatabase.setDeliveryState(message, localMessageId, ChatConstants.sentStatusKey);
                    ((VoiceSenderItem) items.get(i)).setText(ChatConstants.sentStatusKey);
                    chatAdapter.notifyDataSetChanged();
                }

            }

        } catch (Exception ex) {

        }
    }

    /**
     * Sends a stored outgoing message again by its local id. Voice files are re-uploaded only if
     * they exist and are at most 2 MB; images only while the service is bound; videos
     * unconditionally; text through sendChatEvent; stickers as a sound-effect URL through the
     * service. Nothing happens when the id is not stored.
     */
    public void resendMessage(String receiverId, String localMessageId, Object imageAttachment) {
        try {
            Cursor cursor = chatDatabase.getMessageById(ChatConstants.userKey(receiverId), localMessageId);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                final String chatId = cursor.getString(cursor.getColumnIndex(decode((byte) -ENCODED[106],
                        ENCODED[52], (byte) (ENCODED[108] - 1))));
                final String content = cursor.getString(cursor.getColumnIndex("content_value"));
                cursor.getString(cursor.getColumnIndex("sender_id"));
                final String friendId = String.valueOf(currentUserId);
                final String contentType = cursor.getString(cursor.getColumnIndex("content_type_id"));
                final String date = cursor.getString(cursor.getColumnIndex("message_date_time"));
                final String customMessageId = cursor.getString(cursor.getColumnIndex("custom_message_id"));
                if (contentType.equals(ChatConstants.voiceContentKey)) {
                    File file = new File("/mnt/sdcard/.QBCHAT/QBCHAT_VOICE/SENT/" + content);
                    if (file.exists()) {
                        if (file.length() / 1024.0 / 1024.0 <= 2.0) {
                            chatDatabase.setSendState(friendId, localMessageId, ChatConstants.pendingStateKey);
                            String path = file.getPath();
                            String guid = UUID.randomUUID().toString();
                            // The multipart filename joins six parts with underscores: partner id,
                            // own key, extension, a random GUID, the SHA-1 hex of the device UUID,
                            // and own key again. Partner 42 and key 7 give
                            // 42_7_m4a_<guid>_<sha1>_7.
                            String disposition = String.format(
                                    "Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                                    friendId, userPrefs.getTableKeyI(), "m4a", guid,
                                    DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), userPrefs.getTableKeyI());
                            FileUploadTask uploadWaitTask = new FileUploadTask(
                                    new TextMessageSendCallback(this, friendId, content, date, customMessageId));
                            // Passed as one positional Object array; reordering it changes what
                            // each slot means to FileUploadTask.
                            uploadWaitTask.execute(new Object[] { path, decode(56, ENCODED[68], ENCODED[6]),
                                    disposition, String.valueOf(currentUserId), guid, chatId,
                                    (VoiceSenderItem) imageAttachment,
                                    decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)) });
                        } else {
                            Toast.makeText(appContext, getResources().getString(R.string.key_upl_failed),
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                } else if (contentType.equals(ChatConstants.imageContentKey)) {
                    new File("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/" + content);
                    if (MainActivity.getInstance().isServiceBound()) {
                        String path = "/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/" + content;
                        String guid = UUID.randomUUID().toString();
                        String disposition = String.format(
                                "Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                                friendId, userPrefs.getTableKeyI(), "jpg", guid,
                                DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), userPrefs.getTableKeyI());
                        FileUploadTask uploadWaitTask = new FileUploadTask(
                                new ImageMessageSendCallback(this, friendId, content, date, customMessageId));
                        // Image and video uploads put getTableKeyA in the fourth slot; the voice
                        // upload above puts the partner id there.
                        uploadWaitTask.execute(new Object[] { path, decode(56, ENCODED[68], ENCODED[6]),
                                disposition, userPrefs.getTableKeyA(), guid, chatId,
                                (SenderImageItem) imageAttachment,
                                decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)) });
                    }
                } else if (contentType.equals(ChatConstants.videoContentKey)) {
                    String path = "/mnt/sdcard/.QBCHAT/QBCHAT_VIDEO/SENT/" + content;
                    String guid = UUID.randomUUID().toString();
                    String disposition = String.format(
                            "Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                            friendId, userPrefs.getTableKeyI(), "mp4", guid,
                            DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), userPrefs.getTableKeyI());
                    FileUploadTask uploadWaitTask = new FileUploadTask(
                            new VoiceMessageSendCallback(this, friendId, content, date, customMessageId));
                    uploadWaitTask.execute(new Object[] { path, decode(56, ENCODED[68], ENCODED[6]),
                            disposition, userPrefs.getTableKeyA(), guid, chatId, (SentVideoItem) imageAttachment,
                            decode(ENCODED[6], ENCODED[6], (byte) (ENCODED[6] | 116)) });
                } else if (contentType.equals(ChatConstants.textMessageKey)) {
                    // receiverId is parsed as an int here; a non-numeric value throws and the
                    // catch ends the resend.
                    sendChatEvent(content, Integer.parseInt(receiverId), localMessageId, date);
                } else if (contentType.equals(ChatConstants.stickImageKey)
                        || contentType.equals(ChatConstants.localImageKey)
                        || contentType.equals(ChatConstants.localImageBunnyKey)) {
                    String sendMessage = MessageUrlBuilder.buildSoundEffectUrl(localMessageId, date, content,
                            String.valueOf(currentUserId), contentType);
                    MainActivity.getInstance().sendToService(1, sendMessage);
                }
            }
            cursor.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Required by ShowHideCallback; nothing happens on show or hide.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Sends a stored text to the service without touching the database; when the service is not
     * bound, the no-connection dialog appears instead.
     */
    public void sendChatEvent(String message, int int_reqid, String chatId, String currentTime) {
        try {
            boolean isConnected = MainActivity.getInstance().isServiceBound();
            if (isConnected) {
                final String send_message = MessageUrlBuilder.buildEncodedUrlWithAuth(chatId, currentTime, message,
                        String.valueOf(int_reqid));
                MainActivity.getInstance().sendToService(1, send_message);
            } else {
                showErrorDialog(R.string.error, R.string.nointernetconnection);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Loads the next older page when the header is pressed. With 25 stored rows, the first press
     * sets offset 10, pageSize 20, pOffset 5 and rounded 30, and 25 is not 35, so the header
     * stays; the second sets offset 20, pageSize 30 and pOffset -5, and 25 equals 30 - 5, so the
     * header hides. With 30 rows it hides on the third press, at offset 30.
     */
    public void loadMoreDatas(View pressedButton) {
        try {
            Cursor messageCursor = chatDatabase.getMessages(ChatConstants.userKey(String.valueOf(currentUserId)), false);
            // Fewer than 10 rows shrinks pageSize to the row count, so the check below still
            // passes once.
            if (messageCursor != null && messageCursor.getCount() < 10)
                pageSize = messageCursor.getCount();
            if (messageCursor != null && messageCursor.getCount() >= pageSize) {
                messageOffset = messageOffset + 10;
                pageSize = pageSize + 10;
                int pOffset = messageCursor.getCount() - pageSize;
                int rounded = roundUpToTen(messageCursor.getCount());
                if (messageCursor.getCount() == rounded + pOffset)
                    loadMoreView.setVisibility(View.GONE);

                loadMessages(currentUserId, String.valueOf(messageOffset), ChatConstants.trueValue);

            }
            if (messageCursor != null)
                messageCursor.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Required by EventCallback and left empty.
     */
    @Override
    public void onEvent(String message, String localMessageId, Object imageAttachment) {

    }

    /**
     * Adds 10 minus the remainder: 23 gives 30 and 25 gives 30, while a multiple of ten moves up a
     * full step, so 30 gives 40 and 0 gives 10.
     */
    public int roundUpToTen(int number) {
        return 10 - number % 10 + number;
    }

    /**
     * Maps the two presence kinds and the on/off state to four stamped URL builders; any other
     * display value sends nothing. A null state with a matching display throws on unboxing and is
     * swallowed.
     */
    public void sendPresence(String display, Boolean state) {
        try {
            if (display.equals(ChatConstants.composingState) && state) {
                MainActivity.getInstance().sendToService(1,
                        MessageUrlBuilder.buildStampedUrlTyped(String.valueOf(currentUserId)));
            } else if (display.equals(ChatConstants.composingState)) {
                MainActivity.getInstance().sendToService(1,
                        MessageUrlBuilder.buildStampedUrlAlt(String.valueOf(currentUserId)));
            } else if (display.equals(ChatConstants.isVoiceMsgKey) && state) {
                MainActivity.getInstance().sendToService(1,
                        MessageUrlBuilder.buildStampedUrlTag(String.valueOf(currentUserId)));
            } else if (display.equals(ChatConstants.isVoiceMsgKey)) {
                MainActivity.getInstance().sendToService(1,
                        MessageUrlBuilder.buildStampedUrlOffset(String.valueOf(currentUserId)));
            }
        } catch (Exception ex) {

        }

    }

    /**
     * For portrait and for orientation value 9 the superclass handler runs a second time; other
     * orientations call it once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == 9) {
                super.onConfigurationChanged(newConfig);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a one-button error dialog whose OK goes to ChatDialogClickListener; the divider color
     * is applied after show().
     */
    public void showErrorDialog(int title, int message) {
        try {
            final Dialog dialog = DialogUtils.createSingleButtonDialog(this, title,
                    message, R.string.dlg_ok, new ChatDialogClickListener(this));
            dialog.show();
            DialogUtils.applyDividerColor(this, dialog);
        } catch (Exception ex) {

        }

    }

    /**
     * The home item calls the superclass onBackPressed directly, skipping this class's drawer,
     * popup and media-player handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            super.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Returns the screen stored by the most recent onCreate.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Shows online only when the map has this partner mapped to true; a missing entry or false
     * shows offline.
     */
    public void updateOnlineBadge(HashMap<String, Boolean> users) {
        try {
            if (users.get(String.valueOf(currentUserId)) != null && users.get(String.valueOf(currentUserId))) {
                @SuppressWarnings("deprecation")
                final Drawable onlineImg = getResources().getDrawable(R.drawable.badge_online);
                onlineBadge.setImageDrawable(onlineImg);
            } else {
                @SuppressWarnings("deprecation")
                final Drawable onlineImg = getResources().getDrawable(R.drawable.badge_offline);
                onlineBadge.setImageDrawable(onlineImg);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The ViewLifecycleCallback methods below act as attachment launchers: this one opens the
     * image picker, and its result returns to onActivityResult as REQUEST_IMAGE.
     */
    @Override
    public void onStart2() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (Exception ex) {

        }

    }

    /**
     * Camera photo; the result arrives as REQUEST_CAPTURE with a thumbnail bitmap.
     */
    @Override
    public void onStop2() {
        startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    /**
     * Any video from the content picker; the result is checked for size and length under
     * REQUEST_VIDEO_SELECTION.
     */
    @Override
    public void onResume2() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO_SELECTION);
    }

    /**
     * Camera video at quality 1 with a 10-second limit; the result arrives as
     * REQUEST_VIDEO_CAPTURE.
     */
    @Override
    public void onPause2() {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, null);
            intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 10);
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the sound-effect list; the names go to SoundItemClickListener with mode "sound".
     */
    @Override
    public void onDestroy2() {
        final String[] st = { "bird", "cat", "claps", "cock", "cow", "devil", "dooropen", "fart",
                "firesteel", "horse", "Knockdoor", "oley", "rubberslap", "shavingmachine", "shoreseasound",
                "shotgun", "slapface", "thunder", "tinder_box", "water", "wc", "wc2", "wind", "womanvoice" };
        showListDialog(st, "sound");

    }

    /**
     * Shows lista in a dialog. Mode "sound" uses a plain adapter; mode "ringtone" uses single
     * choice and marks visible the entry equal to the sound_path of the last stored sound row. Any
     * other mode shows the dialog with no adapter. SoundItemClickListener gets the mode, dialog,
     * list and SoundSettings.
     */
    public void showListDialog(final String[] lista, final String ringtone) {
        try {
            final SoundSettings soundEffects = App.getInstance().getChatHelper();
            final Dialog dialog = new Dialog(this, R.style.cust_dialog);
            final ArrayList<Tally> statusTypes = new ArrayList<Tally>();
            dialog.setContentView(R.layout.dialogs);
            ListView modeList = (ListView) dialog.findViewById(R.id.listView_dialogs);
            ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item,
                    R.id.text1, lista);
            dialog.setOnDismissListener(new ChatDismissListener(this));
            modeList.setVerticalScrollBarEnabled(true);
            modeList.setHorizontalScrollBarEnabled(true);
            if (ringtone.equals("sound")) {
                modeList.setAdapter(modeArrayAdapter);
                dialog.setTitle(getResources().getString(R.string.select_sound));
            } else if (ringtone.equals("ringtone")) {
                dialog.setTitle(getResources().getString(R.string.select_ringtone));
                modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                String savedSound = null;
                Cursor soundCursor = chatDatabase.getFriendsSound(String.valueOf(currentUserId));
                if (soundCursor.getCount() != 0) {
                    soundCursor.moveToFirst();
                    do {
                        soundCursor.getString(soundCursor.getColumnIndex("sound_on_off"));
                        savedSound = soundCursor.getString(soundCursor.getColumnIndex("sound_path"));

                    } while (soundCursor.moveToNext());
                }
                soundCursor.close();

                for (int i = 0; i < lista.length; i++) {
                    if (savedSound != null && savedSound.equals(lista[i])) {
                        statusTypes.add(new Tally(lista[i], View.VISIBLE));
                    } else {
                        statusTypes.add(new Tally(lista[i], View.GONE));
                    }
                }
                ringtoneAdapter = new StatusListAdapter(this, statusTypes, R.layout.ringtone_list_row);
                modeList.setAdapter(ringtoneAdapter);
            }
            modeList.setOnItemClickListener(new SoundItemClickListener(this, ringtone, dialog, lista, soundEffects));
            dialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Creates the folders and returns a new timestamped file: type 2 gives a .mp4 under
     * QBCHAT_VIDEO, type 3 a .png under QBCHAT_IMAGE, each in a decoded subfolder. Another type
     * keeps mediaDir and mediaFile from an earlier call; on a first call mediaDir is null and the
     * exists check throws.
     */
    private File prepareMediaFile(int type) {
        qbchatDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
        if (!qbchatDir.exists())
            qbchatDir.mkdirs();
        if (type == 2) {
            mediaDir = new File(qbchatDir.getPath(), "QBCHAT_VIDEO");
        } else if (type == 3) {
            mediaDir = new File(qbchatDir.getPath(), "QBCHAT_IMAGE");
        }
        if (!mediaDir.exists())
            mediaDir.mkdirs();
        final byte b = ENCODED[14];
        subDir = new File(mediaDir.getPath(), decode(35, b, (byte) (b | 72)));
        if (!subDir.exists())
            subDir.mkdirs();
        Date date = new Date();
        String fileTimestamp = new SimpleDateFormat(decode((byte) (ENCODED[94] + 1), ENCODED[85],
                (byte) -ENCODED[106])).format(date.getTime());
        if (type == 2) {
            mediaFile = new File(subDir.getPath() + File.separator + "QBVID_" + fileTimestamp + ".mp4");
        } else if (type == 3) {
            mediaFile = new File(subDir.getPath() + File.separator + "QBIMG_" + fileTimestamp + ".png");
        }

        return mediaFile;
    }

    /**
     * Copies the picked image to a millisecond-stamped .jpg in the image folder, resized by
     * ImageResizer within 500 by 500 bounds; SendImageCallback receives the copy name.
     */
    public void sendImageFile(String path) {
        try {
            String copyName = "QBIMG_" + System.currentTimeMillis() + ".jpg";
            new ImageResizer(this).resizeImage(500.0F, 500.0F, path, copyName, buildImagePath(copyName),
                    new SendImageCallback(this, copyName));
        } catch (Exception ex) {

        }
    }

    /**
     * Same folder chain as prepareMediaFile type 3, returned as an absolute path ending in
     * copyName.
     */
    public String buildImagePath(String copyName) {
        File directory = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
        if (!directory.exists())
            directory.mkdirs();
        File imageDirectory = new File(directory.getPath(), "QBCHAT_IMAGE");
        if (!imageDirectory.exists())
            imageDirectory.mkdirs();
        final byte b = ENCODED[14];
        File fileDirectory = new File(imageDirectory.getPath(), decode(35, b, (byte) (b | 72)));
        if (!fileDirectory.exists())
            fileDirectory.mkdirs();

        return fileDirectory.getAbsolutePath() + "/" + copyName;
    }

    /**
     * Copies file into the video or voice folder's decoded subfolder under name. A subDirectory
     * other than the video and voice keys keeps mediaDir from an earlier call. A missing source
     * leaves copiedFile pointing at a file that was never written. Errors are swallowed.
     */
    public void copyMediaFile(File file, String name, String subDirectory) {
        try {
            qbchatDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
            if (!qbchatDir.exists())
                qbchatDir.mkdirs();
            if (subDirectory.equals(ChatConstants.videoContentKey)) {
                mediaDir = new File(qbchatDir.getPath(), "QBCHAT_VIDEO");
                if (!mediaDir.exists())
                    mediaDir.mkdirs();
            } else if (subDirectory.equals(ChatConstants.voiceContentKey)) {
                mediaDir = new File(qbchatDir.getPath(), "QBCHAT_VOICE");
                if (!mediaDir.exists())
                    mediaDir.mkdirs();
            }
            final byte b = ENCODED[14];
            subDir = new File(mediaDir.getPath(), decode(35, b, (byte) (b | 72)));
            if (!subDir.exists())
                subDir.mkdirs();
            copiedFile = new File(subDir.getPath() + File.separator + name);
            if (file.exists()) {
                FileChannel src = new FileInputStream(file).getChannel();
                FileChannel dst = null;
                try {
                    dst = new FileOutputStream(copiedFile).getChannel();
                    // transferFrom copies the whole source from position 0; the nested finally
                    // closes dst even when closing src throws.
                    dst.transferFrom(src, 0L, src.size());
                } finally {
                    try {
                        src.close();
                    } finally {
                        if (dst != null)
                            dst.close();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Focus is requested now and the keyboard shown 200 ms later through ShowKeyboardRunnable.
     */
    public void focusInput(EmojiconEditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new ShowKeyboardRunnable(this, editText), 200L);
        } catch (Exception ex) {

        }
    }

    /**
     * Copies the picked video into a new file from prepareMediaFile(2) in 1 KB chunks.
     * IOExceptions are swallowed and the partial file is deleted, so the returned file then does
     * not exist.
     */
    public File copyVideoFromIntent(Intent data) {
        File file = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // A missing or unreadable uri throws FileNotFoundException, an IOException, so the new
            // file is deleted; other exceptions, such as null data, reach onActivityResult's
            // catch.
            file = prepareMediaFile(2);
            in = getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException ex) {
            if (file != null)
                file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }

        return file;
    }

    /**
     * While MainActivity's service is bound, hides the progress spinner and enables the block
     * toggle plus the send, call, record, emoji and attach buttons; otherwise shows the spinner
     * and disables them.
     */
    public void updateOnlineControls() {

        try {
            if (MainActivity.getInstance().isServiceBound()) {
                this.setSupportProgressBarIndeterminateVisibility(false);
                blockToggle.setEnabled(true);
                sendButton.setEnabled(true);
                videoChatButton.setEnabled(true);
                voiceCallButton.setEnabled(true);
                voiceRecordButton.setEnabled(true);
                smileyButton.setEnabled(true);
                attachButton.setEnabled(true);
            } else {
                this.setSupportProgressBarIndeterminateVisibility(true);
                blockToggle.setEnabled(false);
                sendButton.setEnabled(false);
                videoChatButton.setEnabled(false);
                voiceCallButton.setEnabled(false);
                voiceRecordButton.setEnabled(false);
                smileyButton.setEnabled(false);
                attachButton.setEnabled(false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Posts the enable or disable runnable to the UI thread, so it may be called from a background
     * thread.
     */
    public void setLoadingIndicator(boolean isSuccess) {
        try {
            if (isSuccess)
                runOnUiThread(new EnableViewsRunnable(this));
            else
                runOnUiThread(new DisableViewsRunnable(this));
        } catch (Exception ex) {

        }
    }

    /**
     * Static bridges to the private owner() methods of the inner classes.
     */
    public static OneToOneChatActivity ownerOf(ChatActionModeCallback callback) {
        return callback.owner();
    }

    public static OneToOneChatActivity ownerOf(AttachmentClickListener listener) {
        return listener.owner();
    }

    // Rebuilds a string from the encoded byte table
    private static String decode(int start, int length, short offset) {
        // The result has length + 1 bytes: the first is start + 48, and each next one is the
        // previous value minus the table byte at offset + 4, offset + 5 and so on, minus 4. A
        // value of 60 followed by a table byte of -10 gives 66. new String(bytes, 0) turns each
        // byte into one char from 0 to 255, and the result is interned.
        int index = 0;
        byte[] table = ENCODED;
        int size = length + 1;
        int position = offset + 4;
        int value = start + 48;
        byte[] result = new byte[size];
        int last = size - 1;
        if (table == null) {
            int previous = position;
            position++;
            value = previous + -value - 4;
        }
        while (true) {
            result[index] = (byte) value;
            if (index++ == last) {
                return new String(result, 0).intern();
            }
            byte step = table[position];
            position++;
            value = value + -step - 4;
        }
    }

    // Rebuilds a one-character state flag from FLAG_DATA
    private static String decodeFlag(short start, short shift, short extra) {
        byte[] table = FLAG_DATA;
        // When extra is 0, size is 1: the loop stores one byte and returns before reading
        // FLAG_DATA, so the character depends only on shift, and shift 0 and 1 give two different
        // flags. Every call in this class passes 0 for start and extra.
        int value = 49 - shift;
        int position = 3 - start * 3;
        int size = 1 - extra * 2;
        int index = -1;
        byte[] result = new byte[size];
        int last = size - 1;
        if (table == null) {
            value += -position;
        }
        while (true) {
            index++;
            result[index] = (byte) value;
            if (index == last) {
                return new String(result, 0);
            }
            position++;
            value += -table[position];
        }
    }

    /**
     * Action-mode callback for selected message rows: it sets menu visibility from the first
     * selected row and runs copy, delete, edit, forward or resend on the selection. Its private
     * owner() is reached from outside through the static ownerOf and getOuterActivity helpers.
     */
    public final class ChatActionModeCallback implements ActionMode.Callback {

        private ChatActionModeCallback() {
        }

        private OneToOneChatActivity owner() {
            return OneToOneChatActivity.this;
        }

        /** The screen a callback belongs to (for the delete listeners). */
        public static OneToOneChatActivity getOuterActivity(ChatActionModeCallback callback) {
            return callback.owner();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu_activitychat, menu);
            return true;

        }

        /**
         * Chooses menu items from the first selected row. Branch order matters: an outgoing text
         * whose edit state equals the shift-0 flag matches the first branch before the
         * delivery-state branches. Outgoing rows whose state equals sentByMeKey offer delete;
         * others offer resend (text also copy). Incoming text offers copy, forward and delete;
         * other incoming media only delete; stickers nothing; any other type delete and resend.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                SparseBooleanArray selected = chatAdapter.getSelectedItems();
                ViewType messageType = messageList.get(selected.keyAt(0)).getViewRowType();
                if (messageType == ViewType.SENDER_TEXT
                        && ((TextRow) messageList.get(selected.keyAt(0))).getEditState()
                                .equals(decodeFlag((short) 0, (short) 0, (short) 0).intern())) {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(true);
                    menu.findItem(R.id.menu_edit).setVisible(true);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.SENDER_IMAGE
                        && ((SenderImageItem) messageList.get(selected.keyAt(0))).getDeliveryState()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.SENDER_IMAGE
                        && !((SenderImageItem) messageList.get(selected.keyAt(0))).getDeliveryState()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(true);
                } else if (messageType == ViewType.SENDER_VOICE
                        && ((VoiceSenderItem) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.SENDER_VOICE
                        && !((VoiceSenderItem) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(true);
                } else if (messageType == ViewType.SENDER_VIDEO
                        && ((SentVideoItem) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.SENDER_VIDEO
                        && !((SentVideoItem) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(true);
                } else if (messageType == ViewType.SENDER_TEXT
                        && ((TextRow) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(true);
                    menu.findItem(R.id.menu_edit).setVisible(true);
                    menu.findItem(R.id.menu_forward).setVisible(true);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.SENDER_TEXT
                        && !((TextRow) messageList.get(selected.keyAt(0))).getStatus()
                                .equals(ChatConstants.sentByMeKey)) {
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    menu.findItem(R.id.menu_copy).setVisible(true);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(true);
                } else if (messageType == ViewType.RECEIVER_TEXT) {
                    menu.findItem(R.id.menu_copy).setVisible(true);
                    menu.findItem(R.id.menu_forward).setVisible(true);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.RECEIVER_IMAGE) {
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.RECEIVER_VOICE) {
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if (messageType == ViewType.RECEIVER_VIDEO) {
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else if ((messageType == ViewType.RECEIVER_STICKIMAGE)
                        || (messageType == ViewType.SENDER_STICKIMAGE)) {
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(false);
                } else {
                    menu.findItem(R.id.menu_delete).setVisible(true);
                    menu.findItem(R.id.menu_copy).setVisible(false);
                    menu.findItem(R.id.menu_edit).setVisible(false);
                    menu.findItem(R.id.menu_forward).setVisible(false);
                    menu.findItem(R.id.menu_resend).setVisible(true);
                }
            } catch (Exception ex) {

            }
            return false;

        }

        /**
         * Runs the chosen action on the selection, then finishes the mode even if the action
         * threw, which clears the selection in onDestroyActionMode.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            try {
                final SparseBooleanArray selected = chatAdapter.getSelectedItems();
                switch (item.getItemId()) {
                case R.id.menu_copy: {
                    // Appends the text of each selected text row with no separator; other row
                    // types add nothing. API 11 and later use ClipData, older versions the text
                    // ClipboardManager.
                    StringBuilder copier = new StringBuilder();

                    List<ListEntry> items = chatAdapter.getAllItems();
                    for (int i = 0; i < selected.size(); i++) {
                        int index = selected.keyAt(i);
                        ViewType messageType = items.get(index).getViewRowType();
                        if (messageType == ViewType.SENDER_TEXT) {
                            copier.append(((TextRow) items.get(index)).getText());
                        } else if (messageType == ViewType.RECEIVER_TEXT) {
                            copier.append(((TextReceiverRow) items.get(index)).getMessageText());
                        }
                    }
                    String clipboardContent = copier.toString();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ((ClipboardManager) OneToOneChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("label", clipboardContent));
                    } else {
                        ((android.text.ClipboardManager) OneToOneChatActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE)).setText(clipboardContent);
                    }
                    break;
                }
                case R.id.menu_delete: {
                    final File sd = Environment.getExternalStorageDirectory();
                    // Walks the selection from the highest key down. Outgoing voice, image and
                    // video rows are deleted on the server through ServerConnector, with a
                    // listener given the local file path; outgoing text sends a delete message and
                    // blanks the row; incoming image, voice and video rows are blanked only if the
                    // local file was deleted; incoming text and sound are blanked directly.
                    // Outgoing rows need the bound service, otherwise the error dialog shows.
                    for (int index = selected.size() - 1; index >= 0; --index) {
                        if (selected.valueAt(index)) {
                            ViewType messageType = messageList.get(selected.keyAt(index)).getViewRowType();

                            if (messageType == ViewType.SENDER_VOICE) {
                                if (MainActivity.getInstance().isServiceBound()) {
                                    String content = sd.getAbsolutePath().toString()
                                            + "/.QBCHAT/QBCHAT_VOICE/SENT/"
                                            + ((VoiceSenderItem) messageList.get(selected.keyAt(index))).getFileName();
                                    new ServerConnector(
                                            ((VoiceSenderItem) messageList.get(selected.keyAt(index))).getUuid(),
                                            new DeleteMediaListener(this, selected, index, content));
                                } else {
                                    showErrorDialog(R.string.error, R.string.nointernetconnection);
                                }

                            } else if (messageType == ViewType.SENDER_TEXT) {
                                if (MainActivity.getInstance().isServiceBound()) {
                                    // The message id goes out in a delete message to the
                                    // partner. The row is then blanked with the two flag values.
                                    handleStatusChange(currentUserId,
                                            ((TextRow) messageList.get(selected.keyAt(index))).getMessageId());
                                    // Database row and list row get the same blank text and the
                                    // same flag pair: the shift-1 flag first and the shift-0 flag
                                    // second.
                                    chatDatabase.updateMessageContent(String.valueOf(currentUserId),
                                            ((TextRow) messageList.get(selected.keyAt(index))).getMessageId(), " ",
                                            decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                    ((TextRow) messageList.get(selected.keyAt(index))).updateState(" ",
                                            decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                } else {
                                    showErrorDialog(R.string.error, R.string.nointernetconnection);
                                }
                            } else if (messageType == ViewType.SENDER_IMAGE) {
                                if (MainActivity.getInstance().isServiceBound()) {
                                    String content = sd.getAbsolutePath().toString()
                                            + "/.QBCHAT/QBCHAT_IMAGE/SENT/"
                                            + ((SenderImageItem) messageList.get(selected.keyAt(index))).getImageName();
                                    new ServerConnector(
                                            ((SenderImageItem) messageList.get(selected.keyAt(index))).getImagePath(),
                                            new DeleteAudioListener(this, selected, index, content));
                                } else {
                                    showErrorDialog(R.string.error, R.string.nointernetconnection);
                                }

                            } else if (messageType == ViewType.RECEIVER_IMAGE) {
                                String fileName = sd.getAbsolutePath().toString() + "/.QBCHAT/QBCHAT_IMAGE/"
                                        + ((ImageReceiverRow) messageList.get(selected.keyAt(index))).getFileName();
                                if (App.getInstance().deleteFile(fileName)) {
                                    chatDatabase.updateMessageContent(String.valueOf(currentUserId),
                                            ((ImageReceiverRow) messageList.get(selected.keyAt(index))).getSenderName(),
                                            " ", decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                    ((ImageReceiverRow) messageList.get(selected.keyAt(index))).updateMessage(" ",
                                            decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                }

                            } else if (messageType == ViewType.RECEIVER_VOICE) {
                                String fileName = sd.getAbsolutePath().toString() + "/.QBCHAT/QBCHAT_VOICE/"
                                        + ((VoiceMessageItem) messageList.get(selected.keyAt(index))).getFileName();
                                if (App.getInstance().deleteFile(fileName)) {
                                    chatDatabase.updateMessageContent(String.valueOf(currentUserId),
                                            ((VoiceMessageItem) messageList.get(selected.keyAt(index))).getRemoteUrl(),
                                            " ", decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                    ((VoiceMessageItem) messageList.get(selected.keyAt(index))).update(" ",
                                            decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                }
                            } else if (messageType == ViewType.RECEIVER_VIDEO) {
                                String fileName = sd.getAbsolutePath().toString() + "/.QBCHAT/QBCHAT_VIDEO/"
                                        + ((VideoRow) messageList.get(selected.keyAt(index))).getFileName();
                                if (App.getInstance().deleteFile(fileName)) {
                                    chatDatabase.updateMessageContent(String.valueOf(currentUserId),
                                            ((VideoRow) messageList.get(selected.keyAt(index))).getThumbUrl(),
                                            " ", decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                    ((VideoRow) messageList.get(selected.keyAt(index))).updateFile(" ",
                                            decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                            decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                }

                            } else if ((messageType == ViewType.RECEIVER_SOUND)
                                    || (messageType == ViewType.RECEIVER_TEXT)) {
                                chatDatabase.updateMessageContent(String.valueOf(currentUserId),
                                        ((TextReceiverRow) messageList.get(selected.keyAt(index))).getSenderName(),
                                        " ", decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                        decodeFlag((short) 0, (short) 0, (short) 0).intern());
                                ((TextReceiverRow) messageList.get(selected.keyAt(index))).updateMessage(" ",
                                        decodeFlag((short) 0, (short) 1, (short) 0).intern(),
                                        decodeFlag((short) 0, (short) 0, (short) 0).intern());

                            } else if (messageType == ViewType.SENDER_VIDEO) {
                                if (MainActivity.getInstance().isServiceBound()) {
                                    String content = sd.getAbsolutePath().toString()
                                            + "/.QBCHAT/QBCHAT_VIDEO/SENT/"
                                            + ((SentVideoItem) messageList.get(selected.keyAt(index))).getFileName();
                                    new ServerConnector(
                                            ((SentVideoItem) messageList.get(selected.keyAt(index))).getUuid(),
                                            new DeleteVideoListener(this, selected, index, content));
                                } else {
                                    showErrorDialog(R.string.error, R.string.nointernetconnection);
                                }
                            }
                        }
                    }
                    break;
                }
                case R.id.menu_edit: {
                    final List<ListEntry> allItems = chatAdapter.getAllItems();
                    // Only the first selected key is used: a text row's text fills the input, its
                    // message id goes into sendButton's tag and its index into editPosition, which
                    // sendNewMessage uses to update the row.
                    OneToOneChatActivity.this.messageInput.setText("");
                    for (int index = 0; index < 1; index++) {
                        if (allItems.get(selected.keyAt(index)).getViewRowType() == ViewType.SENDER_TEXT) {
                            TextRow textRow = (TextRow) allItems.get(selected.keyAt(index));
                            OneToOneChatActivity.this.messageInput.setText(textRow.getText());
                            OneToOneChatActivity.this.sendButton.setTag(textRow.getMessageId());
                            OneToOneChatActivity.this.editPosition = selected.keyAt(index);
                        }
                    }
                    break;
                }
                case R.id.menu_forward: {
                    // Opens MainActivity with the first selected row's text under the
                    // "ForwordMessage" extra; messageText stays null for non-text rows. The
                    // partner id is handed to App.setStatusText.
                    List<ListEntry> forwardItems = chatAdapter.getAllItems();
                    String messageText = null;
                    for (int index = 0; index < 1; index++) {
                        ViewType messageType = forwardItems.get(selected.keyAt(index)).getViewRowType();
                        if (messageType == ViewType.SENDER_TEXT) {
                            messageText = ((TextRow) forwardItems.get(selected.keyAt(index))).getText();
                        } else if (messageType == ViewType.RECEIVER_TEXT) {
                            messageText = ((TextReceiverRow) forwardItems.get(selected.keyAt(index)))
                                    .getMessageText();
                        }
                    }
                    final Intent intent = new Intent(OneToOneChatActivity.this, MainActivity.class);
                    intent.putExtra("Forword", true);
                    intent.putExtra("ForwordMessage", messageText);
                    OneToOneChatActivity.this.startActivity(intent);
                    App.getInstance().setStatusText(String.valueOf(currentUserId));
                    break;
                }
                case R.id.menu_resend: {
                    // Resends the first selected outgoing row; the id passed differs by type:
                    // getOwnerId for images, getChatId for voice, getMessageId for video, text and
                    // stickers. resendMessage looks the stored message up by that id.
                    List<ListEntry> resendItems = chatAdapter.getAllItems();
                    for (int index = 0; index < 1; index++) {
                        ViewType messageType = resendItems.get(selected.keyAt(index)).getViewRowType();
                        if (messageType == ViewType.SENDER_IMAGE) {
                            SenderImageItem resendItem = (SenderImageItem) resendItems.get(selected.keyAt(index));
                            resendMessage(String.valueOf(currentUserId), resendItem.getOwnerId(), resendItem);
                        } else if (messageType == ViewType.SENDER_VIDEO) {
                            SentVideoItem resendItem = (SentVideoItem) resendItems.get(selected.keyAt(index));
                            resendMessage(String.valueOf(currentUserId), resendItem.getMessageId(), resendItem);
                        } else if (messageType == ViewType.SENDER_VOICE) {
                            VoiceSenderItem resendItem = (VoiceSenderItem) resendItems.get(selected.keyAt(index));
                            resendMessage(String.valueOf(currentUserId), resendItem.getChatId(), resendItem);
                        } else if (messageType == ViewType.SENDER_TEXT) {
                            TextRow resendItem = (TextRow) resendItems.get(selected.keyAt(index));
                            resendMessage(String.valueOf(currentUserId), resendItem.getMessageId(), resendItem);
                        } else if (messageType == ViewType.SENDER_STICKIMAGE) {
                            StickerRow resendItem = (StickerRow) resendItems.get(selected.keyAt(index));
                            resendMessage(String.valueOf(currentUserId), resendItem.getMessageId(), resendItem);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            } catch (Exception ex) {

            }
            mode.finish();
            return true;

        }

        /**
         * Clears the selection and actionMode, so the next selectMessage starts a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            chatAdapter.clearSelection();
            OneToOneChatActivity.this.actionMode = null;

        }
    }

    /**
     * Only SINGLE is assigned in this class.
     */
    public enum ChatType {
        SINGLE, GROUP
    }

    /**
     * Click handler shared by the emoji and attach buttons; the tapped view's tag picks the
     * action.
     */
    public class AttachmentClickListener implements View.OnClickListener {

        private AttachmentClickListener() {
        }

        private OneToOneChatActivity owner() {
            return OneToOneChatActivity.this;
        }

        /** The screen a listener belongs to (for MessageSendListener). */
        public static OneToOneChatActivity getOuterActivity(AttachmentClickListener listener) {
            return listener.owner();
        }

        /**
         * Closes the drawer first. A "keyboard" tag restores the attach icon and tag and dismisses
         * the popup. Any other tag shows the popup if hidden, focuses the input, opens the tab
         * named by the tag and sets MessageSendListener; an "Attachment" tag then swaps the button
         * to the keyboard icon and tag, so the next tap on it closes the popup. A view with no tag
         * throws and is ignored.
         */
        @Override
        public void onClick(View source) {
            try {
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                    menuToggle.setChecked(false);
                }
                final String tag = source.getTag().toString();
                if (tag.equals("keyboard")) {
                    attachButton.setTag("Attachment");
                    attachButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_att));
                    if (attachPopup != null && attachPopup.isShowing()) {
                        attachPopup.dismiss();
                    }
                } else {
                    if (!attachPopup.isShowing()) {
                        attachPopup.showWhenReady();
                        focusInput(messageInput);
                    }
                    attachPopup.showTab(tag);
                    attachPopup.setPageListener(new MessageSendListener(this));
                    if (tag.equals("Attachment")) {
                        attachButton.setTag("keyboard");
                        attachButton.setImageDrawable(getResources().getDrawable(R.drawable.keyboard));
                    }
                }
            } catch (Exception ex) {

            }
        }

    }

}
