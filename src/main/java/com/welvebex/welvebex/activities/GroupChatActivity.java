/*
 * Runs the group chat screen: onCreate reads the group row and member list from ChatDatabase,
 * starts a lookup task for each other member, fills the static messageAdapter with the first page
 * of stored messages, and applies the saved wallpaper and alert setting. addMessageToAdapter
 * places each row, appending live messages and inserting older pages near the top, while
 * loadMoreDatas and loadMessages page through the database ten rows at a time. Outgoing voice
 * notes and videos each get a database row, a list row and a FileUploadTask, and images are handed
 * to ImageResizer. Many fields are static so helper listener classes and the static
 * addMessageToAdapter can reach the current screen, so onCreate must run before them. The message
 * broadcast receiver is registered only between onStart and onStop.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.MultiDirectionSlidingDrawer;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.actionbarsherlock.view.Menu;
import app.chat.AppUtils;
import app.chat.AttachmentDismissCallback;
import app.chat.AttachmentTouchListener;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatDialogDismissListener;
import app.chat.ChatRowAdapter;
import app.chat.ControlsEnableRunnable;
import app.chat.ChatDateUtils;
import app.chat.DeviceUtils;
import app.chat.DialogUtils;
import app.chat.DisableButtonsTask;
import app.chat.EmojiPopup;
import app.chat.EmptyTextWatcher;
import app.chat.FriendsTabFragment;
import app.chat.GroupBackgroundCallback;
import app.chat.GroupChatCloseListener;
import app.chat.GroupChatFileUploader;
import app.chat.GroupChatMessageItem;
import app.chat.GroupChatReceiver;
import app.chat.GroupChatStringUploader;
import app.chat.GroupClockRunnable;
import app.chat.GroupDialogIdleListener;
import app.chat.GroupDialogNoOpListener;
import app.chat.GroupImageClickListener;
import app.chat.GroupLeaveDeleteListener;
import app.chat.GroupMembersClickListener;
import app.chat.GroupMessageHandler;
import app.chat.FileSender;
import app.chat.GroupMessageSendListener;
import app.chat.GroupOptionsClickListener;
import app.chat.GroupSelectionResetListener;
import app.chat.GroupSendClickListener;
import app.chat.ImageOptions;
import app.chat.ImageResizer;
import app.chat.ImageUploadListener;
import app.chat.ImageUtils;
import app.chat.UrlHelper;
import app.chat.IncomingMessageHandler;
import app.chat.KeyboardHideTouchListener;
import app.chat.KeyboardShowRunnable;
import app.chat.ListItem;
import app.chat.ListRow;
import app.chat.ShowHideCallback;
import app.chat.LocalUserTask;
import com.actionbarsherlock.view.MenuItem;
import app.chat.MessageItemClickListener;
import app.chat.MessageLongClickListener;
import app.chat.MessageUrlBuilder;
import app.chat.FileUploadTask;
import app.chat.NetworkChecker;
import app.chat.PhotoPickerPopup;
import app.chat.PushToTalkTouchListener;
import app.chat.RandomGenerator;
import app.chat.ScrollStateListener;
import app.chat.SectionHeader;
import app.chat.SoundPickerItemClickListener;
import app.chat.SoundSettings;
import app.chat.StatusListAdapter;
import app.chat.Tally;
import app.chat.Ticket;
import app.chat.UploadStatusListener;
import app.chat.UserInfoTask;
import app.chat.UserPrefs;
import app.chat.ViewLifecycleCallback;
import app.chat.CheckedImageUploadListener;

import com.actionbarsherlock.view.ActionMode;
import app.chat.ActivityTracker;

/**
 * The activity is its own listener for several interfaces: onClick routes the drawer and call
 * buttons by view id, the ShowHideCallback methods are empty, and the ViewLifecycleCallback
 * methods (onStart2 and its siblings) launch pickers and dialogs rather than track the lifecycle.
 */
public class GroupChatActivity extends BaseChatActivity implements OnClickListener,OnTouchListener,
ShowHideCallback, ViewLifecycleCallback {

	 String wallType ="wall";
	 public String imageType ="image";
	 /**
	  * Decides what onActivityResult does with a picked or captured picture: wallType makes it the
	  * chat wallpaper, imageType resizes and uploads it. onClick sets it to wallType for the
	  * wallpaper button; it stays null until something assigns it.
	  */
	 public String pendingType =null;
	 /**
	  * Static so the static addMessageToAdapter can write into it; it shows the date label of the
	  * most recently added row.
	  */
	 static TextView dateHeaderView;
	 public static String groupName;
	 public  ChatDatabase chatDatabase;
	 private InputMethodManager inputMethodManager;
	 private float touchSlop;
	 private int minFlingVelocity;
	 public  ActionMode actionMode;
	 private float avatarSizePx =  App.dpToPx(80.0F);
	 public TextView groupNameView;
	 public RoundedImageView groupImageView;
	 public ListRow editingMessage;
	 private AdView adView;
	 /**
	  * Maps message id to row for every item passed to addMessageToAdapter. onCreate replaces it,
	  * so it only holds rows added since the current screen was created.
	  */
	 public static  HashMap<String, ListRow> messageCache;
	 /**
	  * Listens for the DISPLAY_MESSAGE broadcast; onStart registers it and onStop unregisters it,
	  * so nothing arrives while the screen is stopped.
	  */
	 private final BroadcastReceiver messageReceiver = new GroupChatReceiver(this);
	 public String ownerId;
	 public String groupUserIds;
	 /**
	  * The other members' ids joined with a quote-comma-quote separator, so a caller only has to
	  * add the outer quotes to get a quoted list: ids 12 and 34 give 12","34. The delete action
	  * sends it to the service.
	  */
	 public String memberIdsJoined;
	 public  EmojiconEditText messageInput;
	 public  RelativeLayout voiceLayout;
	 public ImageButton voiceCallButton;
	 public ImageButton videoChatButton;
	 public  ImageButton smileyButton;
	 /**
	  * Every id from the group's groupusers column, including the current user's. Its size drives
	  * the call limits and the count in the title.
	  */
	 public ArrayList<String> memberIds;
	 public List<Integer> memberIdInts ;
	 public  ImageButton attachmentButton;
	 public  ImageButton sendButton;
	 public  ToggleButton menuToggle;
	 /** Set while the list is being touch-scrolled (ScrollStateListener). */
	 public static boolean isScrolling;
	 public ArrayList<Ticket> attachments;
	 public EmojiPopup emojiKeyboard;
	 public PhotoPickerPopup photoPicker;
	 public  ImageButton voiceRecordButton;
	 public  UserPrefs userSession;
	 public  String dialogsId;
	 public  MultiDirectionSlidingDrawer drawer;
	 ImageButton wallpaperButton;
	 ImageButton soundButton;
	 ImageButton deleteConversationButton;
	 public ViewGroup loadMoreButton;
	 public  ToggleButton alertToggle;
	 ImageButton inviteUserButton;
	 ImageButton leaveGroupButton;
	 File cachedFile =null;
	 AlertDialog confirmDialog=null;
	 private static Activity activeActivity;
	 ProgressBar groupImageProgress;
	 NetworkChecker networkMonitor;
	 /**
	  * Row offset of the next page for loadMessages; loadMoreDatas raises it by 10 per click.
	  */
	 int loadedCount = 0 ;
	 public static Context appContext;
	 /**
	  * Number of rows loadMoreDatas expects to be visible; it is lowered to the total when there
	  * are fewer than 10 rows and otherwise grows by 10 alongside loadedCount.
	  */
	 int visibleLimit = 10 ;
	 static String TAG = GroupChatActivity.class.getSimpleName();
	 
	 // Voice recording state
	 public static MediaRecorder recorder;
	 /**
	  * Target of the current voice recording; startVoiceRecording creates it and
	  * stopVoiceRecording reads its duration and uploads it.
	  */
	 public static File audioFile;
	 private static boolean recording;
	 /**
	  * Static clock runnable; startVoiceRecording posts it on timerHandler with no delay, and
	  * stopVoiceRecording removes it.
	  */
	 private static Runnable timerTask = new GroupClockRunnable();
	 /**
	  * SystemClock.uptimeMillis() when the current recording started, read through
	  * getRecordStartTime.
	  */
	 private static long recordStartTime =0;
	 /**
	  * Clock counters for recording; startVoiceRecording zeroes all three, and stopVoiceRecording
	  * adds elapsedMillis into accumulatedMillis.
	  */
	 public static long elapsedMillis = 0L;
	 public static long accumulatedMillis = 0L;
	 public static long pausedMillis = 0;
	 private static Handler timerHandler= new Handler();
	 private static TextView timerView;
	 
	 // Confirmation dialog listeners
	 private static DialogInterface.OnClickListener cancelListener;
	 /**
	  * Both dialog listeners are rebuilt by setupConfirmDialogs, which has to run before a
	  * confirmation dialog is created so the dialog receives current instances.
	  */
	 private static DialogInterface.OnClickListener confirmListener;
	 ArrayList<String> otherMemberIds;
	 /**
	  * Static so addMessageToAdapter and helper classes share one adapter; onCreate creates it
	  * empty and all placement goes through its item list.
	  */
	 public static ChatRowAdapter messageAdapter ;
	 public StatusListAdapter ringtoneAdapter;
	 /**
	  * Static list view used by scrollToLatest and by the load-more path to jump to the top.
	  */
	 public static ListView messagesList;
	 private long lastSeenTime ;

	 // Encoded string data
	    private static final byte[] encodedBytes = new byte[] { 
	    	    99,-126,125,115,-11,1,5,-2,58,12,1,-74,26,-12,8,-7,1,13,-4,8,-18,71,-52,-11,3,63,-74,26,-12,8,57,-19,-43,2,-5,70,-25,-3,7,
	    	    -13,6,13,-14,37,4,-18,20,3,15,-12,10,6,14,-11,9,-10,4,-5,6,8,6,-4,4,-18,20,1,1,1,
	    	     45, 1,-22, 1, 6, 24, 1,-36, 1,-5, 
	    	     1,15,-8,-5,-11,1,5,
	    	     -2,58,12,1,-71,1,1,74,-75,26,-12,8,
	    	     -7,1,13,3,-10,1,63,-52,-11,3,52,7,1,1,6,-55,-17,13,63,-35,-2,40,
	    	     -23,-13,13,4,-8,33,9,-13,1,19,-5,3,7,-9,6,15,-13,1,11,-5,2,6,6
	     };
	     /**
	      * Base offset for the decodeStringAt calls that build the call intent's extra keys; the
	      * calls add or subtract a small number from it, so changing it changes those keys.
	      */
	     private static int extraKeyBase =45;
	     /**
	      * Request codes that onActivityResult dispatches on. Gallery image pick, video pick,
	      * ringtone pick, wallpaper pick and drawable pick each have a field; camera capture
	      * (102), video capture (200) and the 1888 camera result use literals.
	      */
	     private static int requestPickImage = 101;  
	     private static int requestPickVideo = 2  ;  
	     private static int requestRingtone = 999;
	     private static int requestWallpaperPick = 1;
	     private static int requestDrawable = 555;
	     /**
	      * Set as a side effect of createMediaFile; only videoFile is returned to callers.
	      */
	     File appDir;
	     File videoDir;
	     File videoFile;
	     /**
	      * Network state read in onStart from NetworkChecker.
	      */
	     Boolean connected = false;

	/**
	 * Static accessors give code outside this class the recording clock state and the timer view,
	 * which are private static fields.
	 */
	public static long getRecordStartTime() {
		return recordStartTime;
	}

	public static Handler getTimerHandler() {
		return timerHandler;
	}

	public static TextView getTimerView() {
		return timerView;
	}

	/**
	 * Static setter so a helper object holding only this activity can store the last-seen time.
	 */
	public static void setLastSeenTime(GroupChatActivity activity, long time) {
		activity.lastSeenTime = time;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static void setRecording(boolean value) {
		recording = value;
	}

	public static float getAvatarSizePx(GroupChatActivity activity) {
		return activity.avatarSizePx;
	}

	     /**
	      * Builds .QBCHAT/QBCHAT_VIDEO/GROUP_<remoteId without dashes>/<decoded
	      * folder>/QBVID_<stamp>.mp4 on external storage, creating each missing folder. For
	      * remoteId ab-cd the group folder is GROUP_abcd. Only type 2 sets videoDir and videoFile;
	      * with any other type both keep whatever an earlier call left, which is null on the first
	      * call. The only caller, copyVideoFromIntent, passes 2.
	      */
	     private File createMediaFile(int type, String remoteId) {
		      appDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
		        if (! appDir.exists()){
		            appDir.mkdirs();
		        }
		        if (type == 2) {
		        	videoDir =new File(appDir.getPath(), "QBCHAT_VIDEO");
		        }
		        // This check runs for every type, so it relies on videoDir having been set by a
		        // type 2 call.
		        if (! videoDir.exists()){
		            videoDir.mkdirs();
		        }
		        File remoteVidFolder = new File(videoDir.getPath(), "GROUP_"+remoteId.replace("-", ""));
		        if (!remoteVidFolder.exists()) {
		        	remoteVidFolder.mkdirs();
		        }
		        // The name of the innermost folder comes from decodeStringAt; the same expression
		        // is used in startVoiceRecording and getMediaPath, so all media types share that
		        // folder name.
		        File tempFile = new File(remoteVidFolder.getPath(), decodeStringAt((byte)encodedBytes[24], (short)encodedBytes[92], (byte)(encodedBytes[43]+1)));
		        if (! tempFile.exists()){
		        	tempFile.mkdirs();
		        }
		        Date date = new Date();
		       // The date pattern comes from decodeStringAt; whatever resolution it has decides
		       // whether two videos saved close together get distinct names.
		       SimpleDateFormat df = new SimpleDateFormat(decodeStringAt((byte)encodedBytes[52], (short)60, (byte)(encodedBytes[5]-1)));
		       String  stamp 	= df.format(date.getTime());
		        
		        if(type == 2){
		            videoFile = new File(tempFile.getPath() + File.separator + "QBVID_" + stamp + ".mp4");
		        }
		        return videoFile;
		    }

	/**
	 * Every setup step sits in one try block, so the first exception ends setup silently and
	 * leaves later fields null and later listeners unset. Steps that depend on each other follow a
	 * fixed order: views, then intent data, then the group row, then members, then the list.
	 */
	@Override
    public void onCreate(Bundle bundle) {
    // Window features have to be requested before super.onCreate and setContentView install the
    // content.
    requestWindowFeature(5L);
     super.onCreate(bundle);
     try {
    	 setContentView(R.layout.activity_group_chat);
    	chatDatabase = ChatDatabase.getInstance(this);
    	
    	// activeActivity and appContext (set further down) are static, so any other instance's
    	// values are overwritten; addMessageToAdapter and setupActionBar read appContext for
    	// resources.
    	activeActivity = this;
    	inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// A fresh cache per screen; rows from an earlier screen are not carried over.
    	messageCache = new HashMap<String, ListRow>();
    	
    	 adView = (AdView) this.findViewById(R.id.adView);
	    	    AdRequest adRequest = new AdRequest.Builder().build();
	    	    adView.loadAd(adRequest);
	    	
    	// The emoji popup is anchored to the root content view and starts observing keyboard
    	// height here, before any button can show it.
    	emojiKeyboard = new EmojiPopup(findViewById(android.R.id.content), this, this);
    	emojiKeyboard.observeKeyboard();
    	
    	dateHeaderView = (TextView) findViewById(R.id.textView1);
    	dateHeaderView.setBackground(getResources().getDrawable(R.drawable.rounded_corners_bg));
    	
    	// Only the keyboard callback is set here; the page listener is set by
    	// AttachmentClickListener each time a tab is shown.
    	emojiKeyboard.setKeyboardCallback(new AttachmentDismissCallback(this));
    	final ViewConfiguration configuration = ViewConfiguration.get(this);
    	final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    	// The scaled paging slop is multiplied by density once more: a slop of 16 at density 3.0
    	// gives 48.
    	touchSlop = configuration.getScaledPagingTouchSlop() * metrics.density;
    	minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    	
    	messagesList = (ListView) findViewById(R.id.messagesContainer);
    	
    	messageInput = (EmojiconEditText) findViewById(R.id.editMessage);
    	setupMessageInput();
    	
    	voiceLayout = (RelativeLayout)  findViewById(R.id.voicelinear);
    	timerView = (TextView) findViewById(R.id.textView_timer);
    	smileyButton = (ImageButton) findViewById(R.id.button_smilly);
    	voiceRecordButton = (ImageButton) findViewById(R.id.button_voicerecord);
    	attachmentButton		= (ImageButton) findViewById(R.id.button_addattachment);
    	// A second call just replaces the input's touch listener with an equivalent
    	// AttachmentTouchListener.
    	setupMessageInput();
    	drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
    	wallpaperButton = (ImageButton) findViewById(R.id.button_wallpaper);

    	soundButton = (ImageButton) findViewById(R.id.button_sound);
    	deleteConversationButton = (ImageButton) findViewById(R.id.button_deleteconversation);
    	inviteUserButton = (ImageButton) findViewById(R.id.button_invite_user);
    	leaveGroupButton = (ImageButton) findViewById(R.id.button_leave_group);
    	alertToggle = (ToggleButton) this.findViewById(R.id.toggleButton_alert);
    	videoChatButton = (ImageButton) findViewById(R.id.button_videochat);
    	voiceCallButton = (ImageButton) findViewById(R.id.button_voicecall);
    	sendButton = (ImageButton) findViewById(R.id.chatSendButton);
    	// appContext must be set before setupActionBar, which inflates its custom view through it.
    	appContext = this;
    	leaveGroupButton.setOnClickListener(this);
    	soundButton.setOnClickListener(this);
    	videoChatButton.setOnClickListener(this);
    	voiceCallButton.setOnClickListener(this);
    	wallpaperButton.setOnClickListener(this);
    	alertToggle.setOnClickListener(this);
    	deleteConversationButton.setOnClickListener(this);
    	inviteUserButton.setOnClickListener(this);
    	// The tags choose the popup tab that AttachmentClickListener shows, and for the attachment
    	// button the tag is switched between Attachment and keyboard.
    	smileyButton.setTag("Smilly");
    	attachmentButton.setTag("Attachment");
    	smileyButton.setOnClickListener(new AttachmentClickListener());
    	attachmentButton.setOnClickListener(new AttachmentClickListener());
    	messagesList.setOnScrollListener(new ScrollStateListener(this));
    	// Push-to-talk: PushToTalkTouchListener receives the record button's touch events.
    	voiceRecordButton.setOnTouchListener(new PushToTalkTouchListener(this));
    	
    	// The adapter starts with an empty list; loadMessages fills it through
    	// addMessageToAdapter.
    	messageAdapter 			= new ChatRowAdapter(this, getLayoutInflater(), new ArrayList<ListRow>());
    	userSession 			= new UserPrefs(this);
    	// The chat id comes only from this extra; without it dialogsId stays null and every later
    	// database lookup gets null.
    	if(getIntent().hasExtra("extra_dialogs_id")) {
    		dialogsId 			= getIntent().getStringExtra("extra_dialogs_id");
    	}
    	  
    	// Marks this group's messages as read, using the same decoded value that other flags below
    	// use for their off state.
    	chatDatabase.markGroupMessagesRead(dialogsId, decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)));
    	  // A badge-counter row for this chat is deleted if present, then UnreadCountTask recounts
    	  // unread chats in the background.
    	  Cursor cx =chatDatabase.getBadgeCounterById(dialogsId);
    	  if(cx.getCount() !=0) {
    		  chatDatabase.deleteBadgeCounter(dialogsId);
    	  }
    	  cx.close();
    	  new FriendsTabFragment.UnreadCountTask().execute();
    	  // Reset the unread count of this chat
    		HashMap<String, ListItem> tabMap ;
    	      // The in-memory map of chats held by App also has its unread count for this chat set
    	      // to 0, when the chat is in it.
    	      tabMap = App.getInstance().getOutgoingMessages();
      		if(!tabMap.isEmpty() && tabMap.get(dialogsId) != null) {
    	    	   tabMap.get(dialogsId).setUnreadCount(0);
    	       }
    	       new MainActivity();
    	   
    	// Only the first group row is read. With no row, groupUserIds stays null and the split
    	// below throws, which ends setup through the outer catch.
    	Cursor cu = this.chatDatabase.getGroupById(dialogsId);
	    
    	if(cu.getCount() !=0) {
    	cu.moveToFirst();
      groupUserIds = cu.getString(cu.getColumnIndex("groupusers"));
    	groupName = cu.getString(cu.getColumnIndex("groupname"));
    	ownerId = cu.getString(cu.getColumnIndex("ownerid"));
    	
    	}
    	cu.close();
    	
    	// Splits on commas and the spaces around them: "12, 34 ,56" gives 12, 34 and 56.
    	memberIds  = new ArrayList<String>(
				Arrays.asList(groupUserIds.split("\\s*,\\s*")));
    	memberIdInts  = new ArrayList<Integer>();
    	// Groups of more than five members have both call buttons disabled here, but
    	// updateSendEnabled, run from onStart, sets them again from the service state, so
    	// onClick's own limit of four members is the one that holds.
    	if (memberIds.size() >5) {
    		videoChatButton.setEnabled(false);
    		voiceCallButton.setEnabled(false);
    	}
    	otherMemberIds =new ArrayList<String>(memberIds);
    	// remove(Object) drops only the first copy of the current user's id, leaving the other
    	// members for memberIdsJoined and the lookups below.
    	otherMemberIds.remove(userSession.getTableKeyI());
    	memberIdsJoined = TextUtils.join("\",\"", otherMemberIds.toArray(new String[otherMemberIds.size()]));
    	// Integer.valueOf throws on an id that is not a whole number, which ends setup through the
    	// outer catch.
    	for(String id: memberIds) {
    		memberIdInts.add(Integer.valueOf(id));
    	}
		// Runs after groupName and memberIds are known, because the title shows both.
		setupActionBar(getSupportActionBar());
		
		attachments =new ArrayList<Ticket>();
	
		// For each member other than the current user, a row in getFriendsNotRequested selects the
		// LocalUserTask path (uploadAudio); otherwise the UserInfoTask path (uploadVideo) is used.
		// Both send the member id, key A and a SHA-1 of the device id.
		for (final String id: memberIds) {
			
	    	if(!id.equals(userSession.getTableKeyI())) {
	    		Cursor ca =this.chatDatabase.getFriendsNotRequested(id);
	    		int exists =0;
	    		if(ca!=null) {
	    			if(ca.getCount()!=0){
	    				exists = 1;
	    				     }
	    			ca.close();
	    		}
	    	  
	    		if( exists ==1) {
	    			uploadAudio(id);
	    		}else {
	    			uploadVideo(id);
	    		}
	    	}
		}
		//inflate load more button view
		loadMoreButton = (ViewGroup) this.getLayoutInflater().inflate(
				  R.layout.load_more_button, messagesList, false);
		//Get message bodies count for the active chat
		Cursor c = this.chatDatabase.getMessages(dialogsId, true);
		
		// The load-more header is added only when the chat holds more than 10 messages, and before
		// setAdapter, since the list is wrapped with its header views when the adapter is set.
		if(c != null && c.getCount() > 10) {
				//Set load more button if messages count > 10
				messagesList.addHeaderView(loadMoreButton, null, false);
		}else if(c != null) {
			c.getCount();
		}
		
		//Close cursor
		c.close();

		messagesList.setOnItemLongClickListener(new MessageLongClickListener(this));
		messagesList.setOnTouchListener(new KeyboardHideTouchListener(this));

		messagesList.setOnItemClickListener(new MessageItemClickListener(this));
		messagesList.setAdapter(messageAdapter);
		
		// First page: offset 0 and an empty type, so loadMessages uses getMessagesPage and
		// addMessageToAdapter appends rows.
		loadMessages(dialogsId, String.valueOf(loadedCount), "");
		   //Get alert notifications on/off from local db for the activeChat
		   final Cursor cx1 =chatDatabase.getFriendsSound(String.valueOf(dialogsId));

			// When several rows exist, the last row's value decides the toggle. A null value or
			// any value other than the decoded on value leaves it unchecked.
			if(cx1.getCount() != 0) {
				cx1.moveToFirst();
				do {
					String soundOnOff = cx1.getString(cx1.getColumnIndex("sound_on_off"));
					if(soundOnOff!=null) {
					// This is the same decoded value that onClick stores when the alert toggle is
					// switched on.
					if(soundOnOff.equals(decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)))) {
						alertToggle.setChecked(true);
					}else {
						alertToggle.setChecked(false);
					}
					
					}else {
						alertToggle.setChecked(false);
					}
				} while (cx1.moveToNext());
				cx1.close();
			}
			
			cx1.close();
		   //Retrieve chat wallpaper from database
		   Cursor cz =chatDatabase.getChatBackground(dialogsId);
			
		    // Wallpaper choice: a stored path that exists as a file is decoded as a bitmap;
		    // otherwise a type matching the drawable marker means the name is a resource such as
		    // drawable/x; anything else uses mypic24. With no row, an empty row is inserted so
		    // later updates have a row to change, and mypic24 is shown.
		    if(cz.getCount() !=0) {
		    	cz.moveToFirst();
		    	String bgName =cz.getString(cz.getColumnIndex("chat_bg"));
		    	String bgType =cz.getString(cz.getColumnIndex("WALL_IMG_TYPE"));
		    	File bgFile = new File(bgName);
		    	// A file path stored from an image pick goes here; when the file has since been
		    	// deleted, the type check below decides.
		    	if(!bgName.equals("") && bgFile.exists()) {
		    		Bitmap bm = BitmapFactory.decodeFile(bgName);
		    	    BitmapDrawable bitmap = new BitmapDrawable(bm);
		    	    getWindow().setBackgroundDrawable(bitmap);
		    	 }else {
		    		 //Check drawable type
		    		 if(bgType.equals(decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)encodedBytes[21]))) {
		    	    int resId = this.getResources().getIdentifier(bgName, null, getPackageName());
		    	    Drawable d = getResources().getDrawable(resId);
		    	    getWindow().setBackgroundDrawable(d);
		    		 }else {
		    			 Drawable d = getResources().getDrawable(R.drawable.mypic24);
		    			  getWindow().setBackgroundDrawable(d);
		    		 }
		    	 }
		    }else {
		    	//Insert default wallpaper to the database
		    	chatDatabase.insertChatBackground(dialogsId, "", "");
		    	Drawable d = getResources().getDrawable(R.drawable.mypic24);
		    	 getWindow().setBackgroundDrawable(d);
		    }
		    cz.close();
		// The text watcher and send listener are attached last, once the adapter and chat id are
		// in place.
		messageInput.addTextChangedListener(new EmptyTextWatcher(this));   
		sendButton.setOnClickListener(new GroupSendClickListener(this));
    	
    } catch(Exception e) {
    	
    }

    }

	/**
	 * Gives the message input the AttachmentTouchListener for this screen.
	 */
	private void setupMessageInput() {
		messageInput.setOnTouchListener(new AttachmentTouchListener(this));
	}
	
	/**
	 * Caches the row by id, sets the floating date label and places the row in the shared adapter.
	 * The three header content types become a SectionHeader built from the row's date and text
	 * instead of the row itself. Live rows are appended and the list scrolls to the end; load-more
	 * rows are inserted at index 1 and the list jumps to the top. Every exception is swallowed, so
	 * a failed row is cached but not shown.
	 */
	public static void addMessageToAdapter (ListRow item , String status, String contentType) {
		try {
			messageCache.put(item.getMessageid(), item); 
			
			// Stays 2 when the date cannot be parsed, which selects the day-string branch below.
			long daysAgo = 2;
			    try {
			      daysAgo = ChatDateUtils.daysSince(item.getDate());
			    } catch (ParseException e) {
			      // Date format is corrupted
			    }
			    String dateHeaderText = null;
			    // 0 days gives the Today string and 1 gives Yesterday; older rows get the day
			    // string from ChatDateUtils, or the raw date when that fails.
			    if (daysAgo == 0) {
			      dateHeaderText = appContext.getResources().getString(R.string.today);
			    } else if (daysAgo == 1) {
			      dateHeaderText = appContext.getResources().getString(R.string.yesterday);
			    } else {
			      dateHeaderText = item.getDate();
			      try {
			        dateHeaderText = ChatDateUtils.toDayString(item.getDate());
			      } catch (Exception e) {
			        // Date format is corrupted
			      }
			    }
			    dateHeaderView.setText(dateHeaderText);
				// An empty adapter takes the first row at the end whatever the status.
				if (messageAdapter.getCount() == 0) {
					if (contentType != null && (contentType.equals(ChatConstants.headerNoticeType) || contentType.equals(ChatConstants.headerInfoType)
							|| contentType.equals(ChatConstants.headerEventType))) {
						messageAdapter.add(new SectionHeader(item.getDate(), item.getText()));
						messageAdapter.notifyDataSetChanged();
						scrollToLatest();
					} else {
						messageAdapter.add(item);
						messageAdapter.notifyDataSetChanged();
						scrollToLatest();
					}

				} else {
					// Live rows are compared with the last row's date; rows with the same date and
					// rows with a different date both end up appended.
					List<ListRow> items = messageAdapter.getItems();
					// Not loading more and same date as the last row: append to the end
					if (!status.equals(ChatConstants.loadMoreStatus) 
							&& (messageAdapter.getItem(messageAdapter.getCount()-1).getDate().equals(item.getDate()))) {
						if (contentType != null && (contentType.equals(ChatConstants.headerNoticeType) || contentType.equals(ChatConstants.headerInfoType)
								|| contentType.equals(ChatConstants.headerEventType))) {
							messageAdapter.add(new SectionHeader(item.getDate(), item.getText()));
							messageAdapter.notifyDataSetChanged();
							scrollToLatest();
						} else {
							messageAdapter.add(item);
							messageAdapter.notifyDataSetChanged();
							scrollToLatest();
						}
						
					} 
					// Loading more with the date of the second row: insert after the first row
					else if (status.equals(ChatConstants.loadMoreStatus)
							&& (messageAdapter.getItem(1).getDate()
									.equals(item.getDate()))) {
						if (contentType != null && (contentType.equals(ChatConstants.headerNoticeType) || contentType.equals(ChatConstants.headerInfoType)
								|| contentType.equals(ChatConstants.headerEventType))) {
							// Inserting at index 1 keeps the first row on top and pushes earlier
							// inserts down: inserting X and then Y into A, B gives A, Y, X, B.
							// With only one row in the adapter, getItem(1) above throws and the
							// row is not shown.
							items.add(1, new SectionHeader(item.getDate(), item.getText()));
							messageAdapter.notifyDataSetChanged();
							messagesList.setSelection( 0);
						} else {
							items.add(1, item);
							messageAdapter.notifyDataSetChanged();
							messagesList.setSelection( 0);
						}
						

					} 
					// Loading more with another date: insert after the first row
					else if (status.equals(ChatConstants.loadMoreStatus)) {
						// Load-more rows with a date other than the second row's are also put at
						// index 1, so every load-more row lands after the first row.
						if (contentType != null && (contentType.equals(ChatConstants.headerNoticeType) || contentType.equals(ChatConstants.headerInfoType)
								|| contentType.equals(ChatConstants.headerEventType))) {
							items.add(1, new SectionHeader(item.getDate(),
									item.getText()));
							messageAdapter.notifyDataSetChanged();
							messagesList.setSelection(0);
						} else {
							items.add(1, item);
							messageAdapter.notifyDataSetChanged();
							messagesList.setSelection(0);
						}
					} 
				
					else {
						// Any remaining live row with a new date is appended to the end.
						if (contentType != null && (contentType.equals(ChatConstants.headerNoticeType) || contentType.equals(ChatConstants.headerInfoType)
								|| contentType.equals(ChatConstants.headerEventType))) {
							messageAdapter.add(new SectionHeader(item.getDate(),
									item.getText()));
							messageAdapter.notifyDataSetChanged();
							scrollToLatest();
						} else {
							messageAdapter.add(item);
							messageAdapter.notifyDataSetChanged();
							scrollToLatest();
						}
					}

				}

				} catch(Exception e) {
					
				}
			}
	
	/**
	 * Selects the last position, which counts the header view when present; a list that is not set
	 * up yet throws and the call is ignored.
	 */
	private static void scrollToLatest() {
		try {
			messagesList.setSelection(messagesList.getCount() - 1);
	} catch(Exception e) {
	}
}
	
	/**
	 * Registers the receiver before anything can broadcast to this screen, then checks
	 * connectivity. updateSendEnabled sits outside the try so it runs even when registration
	 * fails.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
		  registerReceiver(messageReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		ActivityTracker.track(this);
		
		// Built from App's context, not the activity.
		networkMonitor = new NetworkChecker(App.getAppContext());
	    connected = networkMonitor.isConnected();	
		}catch(Exception e) {
			
		}
		updateSendEnabled();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
		adView.resume();
		// Marks this chat as active in App while the screen is in the foreground; onStop clears
		// it.
		App.setActiveChat(dialogsId, true);
		App.getInstance().setCurrentActivity(this);
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
		adView.pause();
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
		 // Unregisters the receiver from onStart and marks no chat as active.
		 unregisterReceiver(messageReceiver);
		 ActivityTracker.track(this);
		 App.setActiveChat(null, false);
		}catch(Exception e) {
			
		}
	
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handler for the load-more header. Each click raises loadedCount and visibleLimit by 10 and
	 * loads the next page. The button is hidden once visibleLimit equals roundToNextTen(total):
	 * with 25 messages the first click gives 20 against 30, and the second gives 30 against 30, so
	 * the button goes.
	 */
	public void loadMoreDatas(View view) {
	  
	 try {
	  // Mode 1 is the list's normal transcript mode.
	  messagesList.setTranscriptMode(1);
	  
	  Cursor c = chatDatabase.getMessages(dialogsId, true);
	  
	    // With fewer than 10 messages the expected count becomes the total, so the check below
	    // still passes once.
	    if ((c != null) && (c.getCount() < 10)) {
	      visibleLimit = c.getCount();
	    }
	    
	    if ((c != null && c.getCount() >= visibleLimit)) {
	        loadedCount = loadedCount+10;
	        visibleLimit = visibleLimit + 10;
	        
	        int overcount =  c.getCount() - visibleLimit;
	 	   
    	      int roundedTen = roundToNextTen(c.getCount());
    	       
    	      // Total equals roundedTen plus overcount exactly when visibleLimit equals
    	      // roundedTen, since overcount is total minus visibleLimit.
    	      if(c.getCount() == (roundedTen + overcount) ) {
    	    	  loadMoreButton.setVisibility(View.GONE);
    	       } 
    	      
	      // The load-more status makes loadMessages read from getRecentMessagesPage and makes
	      // addMessageToAdapter insert near the top.
	      loadMessages(dialogsId, String.valueOf(loadedCount), ChatConstants.loadMoreStatus);
	      }
	  
	    c.close();
	 } catch(Exception e) {
		 
	 }
	 
	}
	
	/**
	 * Reads one page from the chat's table, named from remoteId without dashes, and turns each row
	 * into a GroupChatMessageItem passed to addMessageToAdapter. The type chooses the query and is
	 * passed on as the placement status. The row's content_type_id becomes both the item type and
	 * the header check.
	 */
	public void loadMessages(String remoteId, String loadedCount, String type) {
		try {
			Cursor c;
			
			if(type.equals(ChatConstants.loadMoreStatus)) {
				c = chatDatabase.getRecentMessagesPage(
					ChatConstants.tableName(remoteId.replaceAll("-", "")), loadedCount);
					}else {
				c = chatDatabase.getMessagesPage(
					ChatConstants.tableName(remoteId.replaceAll("-", "")), loadedCount);
					}

			// A null or empty cursor adds nothing.
			if (c != null) {
				if (c.getCount() != 0) {
					c.moveToFirst();

					do {
						// The column name comes from decodeStringAt; its value is the second
						// constructor argument of each item.
						String remoteMemberId = c.getString(c
								.getColumnIndex(decodeStringAt((byte)encodedBytes[54], (short)120, (byte)encodedBytes[9])));
						//Get data from database
						String content = c.getString(c
								.getColumnIndex("content_value"));
						
						String memberId = c.getString(c
								.getColumnIndex("sender_id"));
						String updated = c.getString(c
								.getColumnIndex("message_date_time"));
						String membername = c.getString(c
								.getColumnIndex("sender_name"));
						String messageType = c.getString(c
								.getColumnIndex("content_type_id"));
						
						String isedited = c.getString(c
								.getColumnIndex("isedited"));
						String isdeleted = c.getString(c
								.getColumnIndex("isdeleted"));
						String isfailed  = c.getString(c
								.getColumnIndex("isfailed"));
						String customMessageId = c.getString(c
								.getColumnIndex("custom_message_id"));

						// A ParseException from the date formatting skips only that row, and the
						// loop goes on.
						try {
								// Rows sent by the current user are labelled with the key_me
								// string and flagged true; others use sender_name and are flagged
								// false.
								if (memberId
										.equals(userSession
												.getTableKeyI())) {
									addMessageToAdapter(new GroupChatMessageItem(this, remoteMemberId,
											content, appContext.getResources().getString(R.string.key_me),
											ChatDateUtils.formatDateTime(updated),true,
											updated, ImageUtils.wrapPath(memberId),
											messageType, remoteId, memberId, isedited,isdeleted, isfailed, memberIds, customMessageId), type, messageType);
								} else {
										addMessageToAdapter(
												 new GroupChatMessageItem(this, remoteMemberId,content, membername,
														ChatDateUtils.formatDateTime(updated), false,
														updated, ImageUtils.wrapPath(memberId),
														messageType, remoteId, memberId, isedited,isdeleted,isfailed,memberIds, customMessageId), type, messageType);
								}
							
						} catch (ParseException e) {
							 }

					} while (c.moveToNext());

				}
			
			}
			
			c.close();
		
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Always adds between 1 and 10: 23 gives 30, and an exact multiple goes up a full ten, so 30
	 * gives 40 and 0 gives 10.
	 */
	public int roundToNextTen(int baseNumber) {
		 int e = 10;
		 int remainder = baseNumber % e;
		 return baseNumber + (e-remainder);
		}
	
	/**
	 * Replaces the action bar contents with the groupchat_actionbar_view layout. Its views are
	 * stored in fields used elsewhere: menuToggle by the drawer code, groupNameView and
	 * groupImageView by their click listeners. Any failure leaves those fields null.
	 */
	public void setupActionBar(ActionBar bar) {
		try {
			  // 16 is the show-custom-view display option, and navigation mode 0 is standard;
			  // home, up and title are switched off so only the custom view shows.
			  bar.setDisplayOptions(16);
	          bar.setNavigationMode(0);
	          bar.setDisplayShowHomeEnabled(false);
	          bar.setDisplayHomeAsUpEnabled(false);
	          bar.setDisplayShowTitleEnabled(false);
	          LayoutInflater inflator = (LayoutInflater) appContext
	     	         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          View customView = inflator.inflate(R.layout.groupchat_actionbar_view, null);
	          Button backButton = (Button) customView.findViewById(R.id.button_back);
	          menuToggle = (ToggleButton) customView.findViewById(R.id.button_taopmenu);
	          groupNameView = (TextView) customView.findViewById(R.id.textView_groupname);
	          groupImageView = (RoundedImageView) customView.findViewById(R.id.imageview_group_image);
	           groupImageProgress = (ProgressBar)  customView.findViewById(R.id.progressBar_groupimage);
	          // Shows the name with the member count, for example Team (4); the count includes the
	          // current user.
	          groupNameView.setText(groupName+" ("+memberIds.size()+")");
	          backButton.setOnClickListener(new GroupChatCloseListener(this));
	         
	          groupImageView.setOnClickListener(new GroupImageClickListener(this));
	          
	          // The group picture is loaded through Universal Image Loader from the path UrlHelper
	          // builds for the chat id.
	          ImageLoader.getInstance().displayImage(UrlHelper.buildPath(dialogsId), groupImageView, ImageOptions.groupOptions);
	          customView.findViewById(R.id.imageview_group_image);
	      	
	          groupNameView.setOnClickListener(new GroupMembersClickListener(this));
	          menuToggle.setOnClickListener(new GroupOptionsClickListener(this));
	        
	          bar.setCustomView(customView);
			
		} catch(Exception e) {
			
		}
	
	}
	
	/**
	 * Routes clicks from the buttons registered in onCreate by view id; any exception in a branch
	 * is swallowed.
	 */
	@Override
	public void onClick(View v) {
		try {
		switch (v.getId()) {

		case R.id.button_deleteconversation: {
			
			// The delete confirmation is offered only when the chat has messages.
			Cursor cx1 = chatDatabase.getMessages(dialogsId, true);
			if(cx1.getCount() != 0) {
				// The listeners are built before the dialog so it receives them; the second call
				// after creation only replaces the static fields, while the dialog keeps the first
				// instances.
				setupConfirmDialogs("delete");
				Dialog dialog = DialogUtils.createAlertDialog(this,
						R.string.delete_conversation_title,
						R.string.delete_conversation_message,
						R.string.dlg_ok, confirmListener, cancelListener);
				setupConfirmDialogs("delete");
				dialog.show();
				DialogUtils.applyDividerColor(this, dialog);
			}
			cx1.close();
			break;
		}
		
		case R.id.button_videochat: {
			   // Calls allow at most four members, including the current user. Above that a
			   // single-button dialog explains the limit.
			   if(memberIds.size() <= 4) {
				   // Calls need API level 16 or higher and a bound service; when the service is
				   // not bound, the click does nothing.
				   if(Build.VERSION.SDK_INT >=16) {
					   if(MainActivity.getInstance().isServiceBound()) {
					   // A random number in the 100000 to 999999 range, sent as a string extra
					   // with the call.
					   String kItem1 = String.valueOf(new RandomGenerator().nextInt(100000, 999999));
					Intent intent = new Intent(this, VoiceCallActivity.class);
									// Extra keys come from decodeStringAt; groupName, the random
									// number and dialogsId, under two different keys, go to
									// VoiceCallActivity.
									intent.putExtra(decodeStringAt((byte)encodedBytes[24], (short)((byte)encodedBytes[24] | 0x2c), (byte)encodedBytes[137]), groupName);
									intent.putExtra("calltype", "outgoingvideocall");
									intent.putExtra(decodeStringAt((byte)encodedBytes[14], (short)(129), (byte)encodedBytes[40]), 
											kItem1);
									intent.putExtra(decodeStringAt((byte)encodedBytes[6], (short)(extraKeyBase - 3), (byte)encodedBytes[44]),
											dialogsId);
									intent.putExtra(decodeStringAt((byte)encodedBytes[40], (short)(extraKeyBase + 5), (byte)-encodedBytes[20]),
											dialogsId);
									// The full member list, including the caller, goes along for
									// the call.
									intent.putStringArrayListExtra("groupcallusers", memberIds);
									// The call screen runs in a new task, is not kept in the back
									// stack and is kept out of recents.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
					   }
				   }else {
					   // Devices below API 16 get a toast instead of a call.
					   DialogUtils.showLongToast(appContext, getResources().getString(R.string.key_no_call));
				   }
			   }else {
				 Dialog dialog = DialogUtils.createSingleButtonDialog(this,
									R.string.groupcall_allow_only_title,
									R.string.groupcall_allow_only_message,
									R.string.dlg_ok,
									new GroupDialogIdleListener(this));
					dialog.show();
					DialogUtils.applyDividerColor(this, dialog); 
			   }
			break;
		}
	
		// The same as the video case apart from the calltype value and the listener of the limit
		// dialog.
		case R.id.button_voicecall: {
			if(memberIds.size() <= 4) {
				   if(Build.VERSION.SDK_INT >=16) {
					   if(MainActivity.getInstance().isServiceBound()) {
					   String kItem1 = String.valueOf(new RandomGenerator().nextInt(100000, 999999));
					Intent intent = new Intent(this, VoiceCallActivity.class);
									intent.putExtra(decodeStringAt((byte)encodedBytes[24], (short)((byte)encodedBytes[24] | 0x2c), (byte)encodedBytes[137]), groupName);
									intent.putExtra("calltype", "outgoingvoicecall");
									intent.putExtra(decodeStringAt((byte)encodedBytes[14], (short)(129), (byte)encodedBytes[40]), 
											kItem1);
									intent.putExtra(decodeStringAt((byte)encodedBytes[6], (short)(extraKeyBase - 3), (byte)encodedBytes[44]),
											dialogsId);
									intent.putExtra(decodeStringAt((byte)encodedBytes[40], (short)(extraKeyBase + 5), (byte)-encodedBytes[20]),
											dialogsId);
									intent.putStringArrayListExtra("groupcallusers", memberIds);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
					   }
				   }else {
					   DialogUtils.showLongToast(appContext, getResources().getString(R.string.key_no_call));
				   }
				   
			   }else {
				 Dialog dialog = DialogUtils.createSingleButtonDialog(this,
									R.string.groupcall_allow_only_title,
									R.string.groupcall_allow_only_message,
									R.string.dlg_ok,
									new GroupDialogNoOpListener(this));
					dialog.show();
					DialogUtils.applyDividerColor(this, dialog); 
			   }
			break;
		}
			
		case R.id.button_wallpaper:
			
			// Marks the next picture result as wallpaper before the picker opens.
			pendingType = wallType;
			
			// The popup gets mode 0 and a GroupBackgroundCallback; onActivityResult dismisses it
			// after a result.
			photoPicker = new PhotoPickerPopup(this, messageInput, 0, new GroupBackgroundCallback(this));
			break;
		case R.id.toggleButton_alert: {
			//Change state of sound notifications for received messages
		if(alertToggle.isChecked()) {
			   //Get current sound status from local database 
			   final Cursor cx1 =chatDatabase.getFriendsSound(String.valueOf(dialogsId));
				// Stores the on value, which onCreate compares against when it sets the toggle,
				// updating the row when one exists and inserting one otherwise.
				if(cx1.getCount() != 0) {
					//Update sound status
					chatDatabase.updateSoundOnOff(String.valueOf(dialogsId), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)));
				}else {
					//Insert new row for storing sound status
					chatDatabase.insertSoundOnOff(String.valueOf(dialogsId), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)));
				   }
					cx1.close();
				  
			   }else {
				 //Get current sound status from local database
				 final Cursor cx1 =chatDatabase.getFriendsSound(String.valueOf(dialogsId));   
				// Stores the off value, the same decoded value onCreate uses when marking messages
				// read.
				if(cx1.getCount() != 0) {
					//Update sound status
					    	chatDatabase.updateSoundOnOff(String.valueOf(dialogsId), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)));
					   }else {
						   //Insert new row for storing sound status
						   chatDatabase.insertSoundOnOff(String.valueOf(dialogsId), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)));
					   }
					   
					cx1.close();   
			   }
			break;
		}
		case R.id.button_sound:
			// Ringtone names for this chat; showChoiceDialog marks the one equal to the stored
			// sound path.
			showChoiceDialog(new String[] {
				    "default","dous","oplo","sinbou","uih" ,"weto","yutti","breaki","huwi","jaww","klop","kronke","lepo","nilo","nuio","slowi",
				    "soff","ticky","dyang","guard","lou","manoj","twan"
				}, "ringtone");
			break;
			
		case R.id.button_invite_user:
			// Only the group owner can open the invite screen; for others the click does nothing.
			if(ownerId.equals(userSession.getTableKeyI())) {
				InviteGroupMembersActivity.start(this, dialogsId, groupUserIds, groupName);
			}
			break;
		case R.id.button_leave_group: {
			// Same pattern as the delete case, with the leave action given to
			// GroupLeaveDeleteListener.
			setupConfirmDialogs("leave");
			Dialog dialog = DialogUtils.createAlertDialog(this,
					R.string.leavng_group_title,
					R.string.leavng_group_messsage,
					R.string.dlg_ok, confirmListener, cancelListener);
			setupConfirmDialogs("leave");
			dialog.show();
			DialogUtils.applyDividerColor(this, dialog);
			break;
		}
		default:
			break;
		  }
		}catch(Exception e) {
			
		}
	}

	/**
	 * Builds fresh listeners for a confirmation dialog: GroupLeaveDeleteListener gets the action
	 * string (delete or leave) that onClick passes, and the cancel side gets
	 * GroupSelectionResetListener.
	 */
	public void setupConfirmDialogs(String action) {
	
		try {
			
		cancelListener = new GroupSelectionResetListener(this);
		confirmListener = new GroupLeaveDeleteListener(this, action);
		}catch(Exception e){
			
		}
	}

	/**
	 * Dispatches on request code, and -1 is RESULT_OK. Wallpaper picks, camera results, ringtone,
	 * drawable, image and video picks and video captures each have a branch. Only the final else
	 * hides the keyboard before handling camera and video results. Any exception, including a null
	 * pendingType or cursor, ends handling silently.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    try {
	    if ((requestCode == requestWallpaperPick) && (resultCode == -1)
	      && (data != null)) {
	    	// The content URI is turned into a file path by querying a single column whose name
	    	// comes from decodeStringAt.
	    	Uri uri = data.getData();
	      String[] projection = new String[1];
	      projection[0] = decodeStringAt((byte)encodedBytes[44], (short)(encodedBytes[30]-1), (byte)encodedBytes[12]);
	      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	      cursor.moveToFirst();
	      String path = cursor.getString(cursor
	        .getColumnIndex(projection[0]));
	      cursor.close();
	      // pendingType, set before the picker opened, decides between wallpaper and group image.
	      if(pendingType.equals(wallType))
	      {
	    	  Bitmap bm = BitmapFactory.decodeFile(path);
	    	    BitmapDrawable bitmap = new BitmapDrawable(bm);
	    	    getWindow().setBackgroundDrawable(bitmap);
	    	    // The path is stored with the file-type marker, so onCreate will load it as a file
	    	    // while it exists.
	    	    chatDatabase.updateChatBackground(dialogsId, path, decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)));
	    	    photoPicker.dismiss();
	    	    // Closing the drawer also unchecks the menu toggle so the two stay in step.
	    	    if(drawer.isOpened()) {
	    	    	drawer.close();
	    			menuToggle.setChecked(false);
	    		  }
	    	  }else if(pendingType.equals(imageType)) {
	    		   photoPicker.dismiss();
	    		   if(path !=null) {
	    			   // The group image is shrunk to 120 by 120 into the profile images folder
	    			   // and handed to GroupChatStringUploader with the original path.
	    			   String fileName =  "QBIMG_" + System.currentTimeMillis() + ".jpg";
	    			   new ImageResizer(this).resizeImage(120.0f,
								120.0f, path, fileName, getProfileImagePath(fileName),new GroupChatStringUploader(this, path));
	    		   }
	    	  }
	    	 
	    }else if ((requestCode == 1888) && (resultCode == -1))
	    {
	      // The camera returns a bitmap in the extras under a decoded key; it is saved to the
	      // gallery first so it has a file path.
	      Bundle extras = data.getExtras();
	      Bitmap bitmap = (Bitmap)extras.get(decodeStringAt((byte)encodedBytes[24], (short)((byte)encodedBytes[24] | 0x24), (byte)(encodedBytes[46]+1)));
	      Uri uri =  ImageUtils.insertBitmapImage(this, bitmap);
	     File galleryFile = new File(ImageUtils.getStringFromUri(this, uri));
	      
	      	// The same two branches as a gallery pick, but working from the saved gallery file;
	      	// the image branch uses GroupChatFileUploader.
	      	if(pendingType.equals(wallType))
		      {  
		    	  chatDatabase.updateChatBackground(dialogsId, galleryFile.getPath(), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)));
		    	  BitmapDrawable drawable = new BitmapDrawable(bitmap);
		    	    getWindow().setBackgroundDrawable(drawable);
		    	  chatDatabase.updateChatBackground(dialogsId, galleryFile.getPath(), decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)));
		    	  photoPicker.dismiss();
		    	  if(drawer.isOpened()) {
		    		    drawer.close();
		    			menuToggle.setChecked(false);
		    		  }
		      }else if(pendingType.equals(imageType)) {
		    	 photoPicker.dismiss();
		    	  if(galleryFile.getPath() !=null) {
	    			   String fileName =  "QBIMG_" + System.currentTimeMillis() + ".jpg";
	    			   new ImageResizer(this).resizeImage(120.0f,
								120.0f, galleryFile.getPath(), fileName, getProfileImagePath(fileName), new GroupChatFileUploader(this, galleryFile));
		    	  }
		      }
	      // The picker is dismissed again whichever branch ran.
	      photoPicker.dismiss();
	    }else
	    if (requestCode == requestRingtone && resultCode == Activity.RESULT_OK) {
          // A picked ringtone is stored as its URI string in sound_path, updating the row when one
          // exists and inserting one otherwise; a null URI changes nothing.
          Uri ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
          if (ringUri != null) {
            String ringtonePath = ringUri.toString();
            final Cursor cx1 =this.chatDatabase.getFriendsSound(dialogsId);
            
            if(cx1.getCount() != 0) {
            	chatDatabase.updateSoundPath(String.valueOf(dialogsId), ringtonePath);
            }else {
            	chatDatabase.insertSoundPath(dialogsId, ringtonePath);
            }
            cx1.close();
            if(drawer.isOpened()) {
	    		    drawer.close();
	    			menuToggle.setChecked(false);
	    }
          }
    }else   if ((requestCode == requestDrawable) && (resultCode == Activity.RESULT_OK)) {
	  // getIdentifier with a null type accepts a type/name string, so drawable/<result> resolves
	  // in this package.
	  String imageEdited   =                  "drawable/"+data.getStringExtra("result");
        chatDatabase.updateChatBackground(dialogsId, imageEdited, decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21])));
       
        int resId = this.getResources().getIdentifier(imageEdited, null, getPackageName());
    	    Drawable d = getResources().getDrawable(resId);
    	    getWindow().setBackgroundDrawable(d);
	   if(drawer.isOpened()) {
		    drawer.close();
			menuToggle.setChecked(false);
		  }
	 }else if ((requestCode == requestPickImage) && (resultCode == -1)
		      && (data != null)) {
		    	// A gallery image for a chat message: the path is found as in the wallpaper branch
		    	// and sent with sendImage.
		    	Uri uri = data.getData();
		      String[] projection = new String[1];
		      projection[0] = decodeStringAt((byte)encodedBytes[44], (short)(encodedBytes[30]-1), (byte)encodedBytes[12]);
		      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		      cursor.moveToFirst();
		      String imagePath = cursor.getString(cursor
		        .getColumnIndex(projection[0]));
		      cursor.close();
		      sendImage(imagePath);
	 }else{
	    hideKeyboard();
	    
	    // Request 102 is the camera capture started by onStop2; its bitmap is saved through
	    // UrlHelper and sent as an image.
	    if((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
	    	if(data !=null) {
	    		Bundle extras = data.getExtras();
	        Bitmap bitmap = (Bitmap)extras.get(decodeStringAt((byte)encodedBytes[24], (short)((byte)encodedBytes[24] | 0x24), (byte)(encodedBytes[46]+1)));
	        Uri uri= UrlHelper.insertBitmap(getApplicationContext(), bitmap);
	        String imagePath = UrlHelper.getImagePath(getApplicationContext(), uri);
	        File image = new File(imagePath);
	        sendImage(image.getPath());
	    	}
	    }else
	    if ((requestCode == requestPickVideo) && (resultCode == -1) && (data != null)) {
	    	String path = null;
	    	try{
	    	 Uri uri = data.getData();
	    	 if (Build.VERSION.SDK_INT >= 21) {
	    		 path = AppUtils.getPathFromUri(this, uri);
	    	 }else {
	    		  String[] projection = new String[1];
				      projection[0] = decodeStringAt((byte)encodedBytes[44], (short)(encodedBytes[30]-1), (byte)encodedBytes[12]);
				      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				      cursor.moveToFirst();
				      path = cursor.getString(cursor
				         .getColumnIndex(projection[0]));
				      cursor.close();
	    	 }
	    	}catch(Exception e) {
	    		
	    	}
	    	if(path !=null ) {
    	    // The video is copied into the chat's video folder; the size is measured on the copy.
    	    File videoFile = copyVideoFromIntent(data);
    	    
    	    // Duration comes from the resolved source path, not the copy.
    	    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
    		int duration = mp.getDuration();
    		mp.release();
    		 // toSeconds truncates, so 10,900 ms gives 10 and passes the 10-second limit.
    		 long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
    		if (videoFile.exists()) { 
    			double bytes = videoFile.length();
    			double kilobytes = (bytes / 1024);
    			double megabytes = (kilobytes / 1024);
    			// Example: 1,572,864 bytes is 1.5 MB and passes the size limit, while 2,200,000
    			// bytes is about 2.1 MB and is rejected with the key_vid_large toast.
    			if((megabytes <=2 )&& seconds <=10) {
    				  String path2 = videoFile.getPath();
    				  String randomId  = AppUtils.randomShortId();
    			    	String uuidString1 = UUID.randomUUID().toString();
    			    	// The multipart header's file name is six parts joined by underscores:
    			    	// user key, user key, the extension, the upload uuid, a SHA-1 of the
    			    	// device id and user key again.
    			    	String  head = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n", 
    							userSession.getTableKeyI(),userSession.getTableKeyI(), "mp4",uuidString1, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), 
    							userSession.getTableKeyI());
    			    	// The current time as a long, formatted below into the stored time, the
    			    	// row time and the row date.
    			    	long longTime = ChatDateUtils.parseTimestamp(ChatDateUtils.currentDateTime());
    			    	
    					// The database row is written only when the chat table exists; the list
    					// row and upload below happen either way.
    					if (chatDatabase.tableExists(dialogsId, true)) {
    						chatDatabase.insertMessage(randomId,
    								userSession.getTableKeyI(), videoFile.getName(),
    								dialogsId,
    								ChatDateUtils.formatLongTime(longTime),
    								"You",
    								"false",
    								ChatConstants.videoContentType,
    								decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)),
    	            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
    	            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),ChatConstants.fileContentType, "", dialogsId, ChatConstants.pickedVideoState);
    					}
					 
    					 // A list row for the sender's own video, built with the same flag values
    					 // as the database row.
    					 final GroupChatMessageItem item = new GroupChatMessageItem(this, randomId, videoFile.getName(),
    							   appContext.getResources().getString(R.string.key_me),
    								ChatDateUtils.formatTimestamp(longTime),true,
    							    ChatDateUtils.formatLongDate(longTime), ImageUtils.wrapPath(userSession.getTableKeyI()),
    								ChatConstants.videoContentType, dialogsId, userSession.getTableKeyI(),decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
    								decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)), ChatConstants.fileContentType, memberIds, "");
    					 // The gif indicator is made visible before the row is added.
    					 item.setGifVisibility(View.VISIBLE);
    					 addMessageToAdapter(item, "", "");
    				    	 
    				    	 // The upload gets the copy's path, a decoded target string, the
    				    	 // header, key A, the uuid, the message id, the row and the chat id;
    				    	 // ImageUploadListener is tied to the message id.
    				    	 FileUploadTask videoUploader = new FileUploadTask(new ImageUploadListener(this, randomId));
    				    	 videoUploader.execute(path2,
    				    			 decodeStringAt((byte)encodedBytes[118], (short)-encodedBytes[5], (byte)-encodedBytes[113]),
    				    			 head,
    				    			  userSession.getTableKeyA(),
    				    			 uuidString1,randomId, item ,dialogsId);
    			}else {
    					  int duration1 = Toast.LENGTH_LONG;
    					  String validMessage = getResources().getString(R.string.key_vid_large);
    					  Toast toast;
    					  try {
    			                // The toast is created through reflection; any failure is rethrown
    			                // as a RuntimeException, which the outer catch absorbs so no toast
    			                // shows.
    			                toast = (Toast) Class.forName("android.widget.Toast").getMethod("makeText", Context.class, CharSequence.class, Integer.TYPE).invoke(null, new Object[] { this, validMessage, Integer.valueOf(duration1) });
    			            } catch (Throwable th) {
    			                throw new RuntimeException(th.getCause());
    			            }
    					  toast.show();
    				  }
    			}
    	} 
    }else if(requestCode ==  200) {
	 		if(resultCode == Activity.RESULT_OK) {
		        	// Request 200 is the capture started by onPause2, which already limits
		        	// recording to 10 seconds, so only the 2 MB size check is applied here.
		        	File videoFile = copyVideoFromIntent(data);
	    		if (videoFile.exists()) { 
	    			// Only files up to 2 MB are sent
	    			double bytes = videoFile.length();
	    			double kilobytes = (bytes / 1024);
	    			double megabytes = (kilobytes / 1024);
	    			if(megabytes <= 2) {
	    				String uuidString = UUID.randomUUID().toString();
	    				String path = videoFile.getPath();
    				    String  head = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n", 
    							userSession.getTableKeyI(),userSession.getTableKeyI(), "mp4",uuidString, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), 
    							userSession.getTableKeyI());
	    				String messageId = AppUtils.randomShortId();
    				    long longTime = ChatDateUtils.parseTimestamp(ChatDateUtils.currentDateTime());
    					if (chatDatabase.tableExists(dialogsId, true)) {
    						chatDatabase.insertMessage(messageId,
    								userSession.getTableKeyI(), videoFile.getName(),
    								dialogsId,
    								ChatDateUtils.formatLongTime(longTime),
    								"You",
    								"false",
    								ChatConstants.videoContentType,
    								decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)),
    	            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
    	            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),ChatConstants.fileContentType, "", dialogsId, ChatConstants.capturedVideoState);
    					}
					 
    					 final GroupChatMessageItem item = new GroupChatMessageItem(this, messageId, videoFile.getName(),
    							   appContext.getResources().getString(R.string.key_me),
    								ChatDateUtils.formatTimestamp(longTime),true,
    							    ChatDateUtils.formatLongDate(longTime), ImageUtils.wrapPath(userSession.getTableKeyI()),
    								ChatConstants.videoContentType, dialogsId, userSession.getTableKeyI(),decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
    								decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)), ChatConstants.fileContentType, memberIds, "");
    					  item.setGifVisibility(View.VISIBLE);
    					  addMessageToAdapter(item, "", "");
    					   // Captured videos use UploadStatusListener, and their database row
    					   // carries capturedVideoState instead of pickedVideoState.
    					   FileUploadTask videoUploader = new FileUploadTask(new UploadStatusListener(this, messageId));
    			    	 videoUploader.execute(path,
    			    			 decodeStringAt((byte)encodedBytes[118], (short)-encodedBytes[5], (byte)-encodedBytes[113]),
    			    			 head,
    			    			  userSession.getTableKeyA(),
    			    			 uuidString,messageId, item ,dialogsId);
	    			}else {
	    				  int duration = Toast.LENGTH_LONG;
	    				  String validMessage = getResources().getString(R.string.key_vid_large);
	    				  Toast toast;
	    				  try {
	    		                toast = (Toast) Class.forName("android.widget.Toast").getMethod("makeText", Context.class, CharSequence.class, Integer.TYPE).invoke(null, new Object[] { this, validMessage, Integer.valueOf(duration) });
	    		            } catch (Throwable th) {
	    		                throw new RuntimeException(th.getCause());
	    		            }
	    				  toast.show();
	    			}
	        	}
			}else if(resultCode !=Activity.RESULT_CANCELED) {
	        	// A capture that neither succeeded nor was cancelled shows the key_vid_cap_failed
	        	// toast.
	        	int duration = Toast.LENGTH_LONG;
				  String validMessage = getResources().getString(R.string.key_vid_cap_failed);
				  Toast toast;
				  try {
		                toast = (Toast) Class.forName("android.widget.Toast").getMethod("makeText", Context.class, CharSequence.class, Integer.TYPE).invoke(null, new Object[] { this, validMessage, Integer.valueOf(duration) });
		            } catch (Throwable th) {
		                throw new RuntimeException(th.getCause());
		            } 
				  toast.show();
        }
	}
	 }
	  }catch(Exception e) {
		  
	  }
	  }
	
	/**
	 * The most recently created instance, kept in a static field by onCreate.
	 */
	public static Activity getActivity(){
		return activeActivity;
	   }
	
	public void refreshMessages() {
		messageAdapter.notifyDataSetChanged();
	}
	public String getDialogsId() {
		return dialogsId;
	}

/**
 * Scans every adapter row and rewrites each one whose id matches, so a repeated id updates all of
 * its copies; rows without an id are skipped.
 */
public void updateMessage(String messageId, String newText, String status, String contentType) {
	
	try {
	List<ListRow> items = messageAdapter.getItems();
			for(int i=0; i< items.size(); i++ ) {
				if(items.get(i).getMessageid() !=null && items.get(i).getMessageid().equals(messageId)) {
					//Update the messages as per data
					items.get(i).formatText(newText, status, contentType);
					messageAdapter.notifyDataSetChanged();
				}
			}
	
	}catch(Exception e) {
		
	}
}

	/**
	 * Returning true consumes every event delivered to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * Creates .QBCHAT/QBCHAT_VOICE/GROUP_<chat id>/<decoded folder>/QBVOI_<stamp>.m4a, starts
	 * recording into it and starts the clock. It does not set the recording flag, and
	 * stopVoiceRecording acts only when that flag is true, so the caller must also call
	 * setRecording(true). Failures are swallowed despite the throws clause.
	 */
	public void startVoiceRecording() throws IOException {
		try {
		
		File  appDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
        if (! appDir.exists()){
            appDir.mkdirs();
        }
        File appDir2= new File(appDir.getPath(), "QBCHAT_VOICE");
        if (! appDir2.exists()){
            appDir2.mkdirs();
        }
       
        File insideDir = new File(appDir2.getPath(), "GROUP_"+dialogsId.replace("-", ""));
        if (!insideDir.exists()) {
        	insideDir.mkdirs();
        }
       
        File tempFile = new File(insideDir.getPath(), decodeStringAt((byte)encodedBytes[24], (short)encodedBytes[92], (byte)(encodedBytes[43]+1)));
       
        if (! tempFile.exists()){
        	tempFile.mkdirs();
        }
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(decodeStringAt((byte)encodedBytes[52], (short)60, (byte)(encodedBytes[5]-1)));
        String stamp 	= df.format(date.getTime());
        audioFile = new File(tempFile.getPath() +File.separator+"QBVOI_"
        	    + stamp+
        	    ".m4a");
        
       	// MediaRecorder needs this order: source, format, encoder and output before prepare, and
       	// prepare before start. The result is AAC at 44,100 Hz in an MPEG-4 container.
       	recorder = new MediaRecorder();
    	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    	recorder.setAudioSamplingRate(44100);
    	recorder.setOutputFile(audioFile.getAbsolutePath());
    	recorder.prepare();
    	//Start recorder
    	recorder.start();	 
    	// The clock counters are zeroed only after start succeeds, so a failed start leaves the
    	// previous values.
    	elapsedMillis = 0L;
    	accumulatedMillis = 0L;
    	pausedMillis = 0;
    
    	recordStartTime = SystemClock.uptimeMillis();
    	
            	// Posting with no delay starts the clock at once.
            	timerHandler.postDelayed(timerTask,0);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Stops recording, reads the clip length and, for clips of at least one second, stores, shows
	 * and uploads it as an audio message. Does nothing unless the recording flag is true.
	 */
	@SuppressWarnings("deprecation")
	public void stopVoiceRecording() {
		try {
		if (recording) {
			try {
    			 // stop throws when the recorder got no usable data, such as after a very short
    			 // press; the error is ignored and the recorder is still released.
    			 recorder.stop();
			} catch(Exception e) {
			}
			try {
    			 recorder.reset();
                    recorder.release();
                    recorder = null;
			} catch(Exception e) {
				
			}
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time;
            try {
                retriever.setDataSource(audioFile.getAbsolutePath());
                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }
            // If the duration cannot be read, the exception skips everything below, including
            // removing timerTask.
            long timeInmillisec = Long.parseLong( time );
            // This is the whole seconds: 75,400 ms gives 75. Anything under 1000 ms
            // gives 0, and the clip is not sent.
            long seconds = timeInmillisec / 1000;
           
            String messageId = AppUtils.randomShortId(); 
            String duration;
            duration = String.valueOf(seconds);
            // Recordings shorter than one second are not sent
            if(Integer.parseInt(duration) >= 1) {
            	
            	long longTime = ChatDateUtils.parseTimestamp(ChatDateUtils.currentDateTime());
            	
				// The database row uses a blank sender name and the capturedVideoState value; it
				// is written only when the chat table exists.
				if (chatDatabase.tableExists(dialogsId, true)) {
					chatDatabase.insertMessage(messageId,
							userSession.getTableKeyI(), audioFile.getName(),
							dialogsId,
							ChatDateUtils.formatLongTime(longTime),
							" ",
							"false",
							ChatConstants.audioContentType,
							decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[21]+1)),
            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
            				decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),ChatConstants.fileContentType, "", dialogsId, ChatConstants.capturedVideoState);
				}
            	
            	final GroupChatMessageItem item = new GroupChatMessageItem(this, messageId, audioFile.getName(), appContext.getResources().getString(R.string.key_me),
						ChatDateUtils.formatTimestamp(longTime), true, ChatDateUtils.formatLongDate(longTime),
						 ImageUtils.wrapPath(userSession.getTableKeyI()),
						ChatConstants.audioContentType, dialogsId, userSession.getTableKeyI(),decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)),
						decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1)), ChatConstants.fileContentType, memberIds, "");
            	
            	// The row starts with the pending marker hidden and the progress indicator
            	// visible, which the upload listener can change later.
            	item.setPendingVisibility(View.GONE);
            	item.setProgressVisibility(View.VISIBLE);
            	addMessageToAdapter(item, "", "");
    		   
    		    final String myFile = audioFile.getPath();
    	    	String uuidString1 = UUID.randomUUID().toString();
    	    	
    	    	// Same six-part header layout as for videos, with jpg as the extension part.
    	    	String  head = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n", 
						userSession.getTableKeyI(),userSession.getTableKeyI(), "jpg",uuidString1, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), 
						userSession.getTableKeyI());
    	    	
    	    	 // The upload uses CheckedImageUploadListener tied to this message id.
    	    	 FileUploadTask voiceUploader = new FileUploadTask(new CheckedImageUploadListener(this, messageId));
    	    	 
    	    	 voiceUploader.execute(myFile,
    	    	    		  decodeStringAt((byte)encodedBytes[118], (short)-encodedBytes[5], (byte)-encodedBytes[113]),
    	    	    		 head,
    	    	    		 userSession.getTableKeyA(),
    	    	    		uuidString1,
    	    	    		 messageId,item, dialogsId);
            }
            // Adds this recording's time into the running total and stops the clock; this runs for
            // clips too short to send as well.
            accumulatedMillis += elapsedMillis;
            timerHandler.removeCallbacks(timerTask);
        }
		}catch(Exception e) {
			
		}
	}

	/**
	 * Both ShowHideCallback methods are empty on this screen.
	 */
	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	/**
	 * Static entry point so a helper holding only the activity can change the selection.
	 */
	public static void setSelectionCount(GroupChatActivity activity, int position) {
		activity.updateSelectionMode(position);
	}
	
	 /**
	  * Keeps at most one row selected: another selected row is cleared before the tapped one is
	  * toggled. Tapping row 3 while row 5 is selected leaves only row 3 selected with title 1;
	  * tapping row 3 again clears it and finishes the action mode.
	  */
	 private void updateSelectionMode(int position)
	  {
		try {
		// Transcript mode 0 stops the list from scrolling to the bottom while selecting.
		messagesList.setTranscriptMode(0);
	    if ((messageAdapter.getSelectedCount() > 0) &&
	      (messageAdapter.getSelectedItems().keyAt(0) != position))
	    {
	      int i = messageAdapter.getSelectedItems().keyAt(0);
	      messageAdapter.setSelected(i, false);
	    }
	    
	    messageAdapter.toggleSelection(position);
	    boolean hasCheckedItems = messageAdapter.getSelectedCount() > 0;
	    // An action mode starts only when something is selected and none is running;
	    // onDestroyActionMode sets the field back to null.
	    if ((hasCheckedItems) && (actionMode == null))
	      actionMode = startActionMode(new ChatActionModeCallback());
	    else if ((!hasCheckedItems) && (actionMode != null)) {
	        actionMode.finish();
	    }
	  
	    if (actionMode != null) {
	      actionMode.setTitle(String.valueOf(messageAdapter.getSelectedCount()));
	      actionMode.invalidate();
	    }
	} catch(Exception e) {
		
	}
	}

/**
 * Back closes the drawer first, then the emoji popup, and only then leaves the screen and stops
 * App's shared media player if it is playing.
 */
@Override
public void onBackPressed() {
	try {
  	  if(drawer.isOpened()) {
  		  drawer.close();
  		  menuToggle.setChecked(false);
  	  }else if(emojiKeyboard != null && emojiKeyboard.isShowing()) {
  		emojiKeyboard.dismiss();
  	  }else {
	super.onBackPressed();
	MediaPlayer mp = ((App) appContext.getApplicationContext())
			.getMediaPlayer();
			if (mp.isPlaying()) {
				mp.pause();
				mp.reset();
			}
  	  }
	}catch(Exception e) {
		
	}
}

/**
 * The home item leaves the screen through the base back behaviour, skipping the drawer and popup
 * checks above.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch(item.getItemId()) {
	case android.R.id.home:
		super.onBackPressed();
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}

/**
 * Opens the gallery for an image; the result arrives in onActivityResult as requestPickImage.
 */
@Override
public void onStart2() {
	try {
	Intent gallery = new Intent(Intent.ACTION_PICK,
		     MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		   startActivityForResult(gallery, requestPickImage);
	}catch(Exception e) {
		
	}
}

/**
 * Starts the camera with request 102, handled in the last branch of onActivityResult.
 */
@Override
public void onStop2() {
	try {
	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  startActivityForResult(intent,
				102);
	}catch(Exception e) {
		
	}
}	

/**
 * Opens the gallery for a video, returned as requestPickVideo.
 */
@Override
public void onResume2() {
	try {
	Intent intent = new Intent(
			Intent.ACTION_PICK,
			android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	startActivityForResult(intent, requestPickVideo);
	}catch(Exception e) {
		
	}
}

/**
 * Starts video capture with request 200.
 */
@Override
public void onPause2() {
	try {
	Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	// Quality 1 asks for high quality, and the duration limit is 10 seconds.
	videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	       videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
	           10);
	       startActivityForResult(videoIntent, 200);
	}catch(Exception e) {
		
	}
}

/**
 * Shows the list of sound names as a plain list with no marked row.
 */
@Override
public void onDestroy2() {
	showChoiceDialog(new String[] {
		    "bird", "cat", "claps", "cock", "cow", "devil", "dooropen", "fart", "firesteel", "horse","Knockdoor",
		    "oley", "rubberslap","shavingmachine","shoreseasound", "shotgun","slapface","thunder","tinder_box","water","wc",
		    "wc2","wind","womanvoice"
		}, "sound");
}

/**
 * Resizes the image to at most 500 by 500 into the group's image folder under a new
 * QBIMG_<millis>.jpg name, then FileSender takes it with a new message id.
 */
public void sendImage(String file_url)
  {
	try {
	String fileName =  "QBIMG_" + System.currentTimeMillis() + ".jpg";
	String messageId = AppUtils.randomShortId();
	 new ImageResizer(this).resizeImage(500.0f,
				500.0f, file_url, fileName, getMediaPath(fileName, ChatConstants.imageContentType),new FileSender(this, messageId, fileName));
	}catch(Exception e) {
	}
  }
	/**
	 * Returns a path under .QBCHAT in QBCHAT_IMAGE or QBCHAT_VIDEO, then GROUP_<chat id> and the
	 * decoded folder, creating missing folders.
	 */
	public String getMediaPath(String fileName, String mediaType) {
		 try {
		final File appDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
       if (! appDir.exists()){
           appDir.mkdirs();
       }
       if(mediaType.equals(ChatConstants.imageContentType)) {
               File appDir2= new File(appDir.getPath(), "QBCHAT_IMAGE");
                 if (! appDir2.exists()){
                 appDir2.mkdirs();
               }
              File appDir3 = new File(appDir2.getPath(), "GROUP_"+dialogsId.replace("-", ""));
              if (! appDir3.exists()){
                 appDir3.mkdirs();
               }
              File appDir4= new File(appDir3.getPath(), decodeStringAt((byte)encodedBytes[24], (short)encodedBytes[92], (byte)(encodedBytes[43]+1)));
               if (! appDir4.exists()){
               appDir4.mkdirs();
           }
           
           String filePath = appDir4.getAbsolutePath() +"/"+fileName;
           return filePath;
          
       }else if(mediaType.equals(ChatConstants.videoContentType)) {
    	   File appDir2= new File(appDir.getPath(), "QBCHAT_VIDEO");
           if (! appDir2.exists()){
           appDir2.mkdirs();
         }
          File appDir3 = new File(appDir2.getPath(), "GROUP_"+dialogsId.replace("-", ""));
          if (! appDir3.exists()){
             appDir3.mkdirs();
           }
          File appDir4 = new File(appDir3.getPath(), decodeStringAt((byte)encodedBytes[24], (short)encodedBytes[92], (byte)(encodedBytes[43]+1)));
           if (! appDir4.exists()){
           appDir4.mkdirs();
           }
           
           String filePath = appDir4.getAbsolutePath() +"/"+fileName;
           return filePath;
       }
		 }catch(Exception e) {
			 
		 }
					// For any other type, or after an exception, the type string itself is
					// returned instead of a path.
					return mediaType;
	}

	/**
	 * Opens a list dialog of names. The sound type shows a plain list; the ringtone type uses
	 * single choice and marks the name equal to the stored sound_path.
	 * SoundPickerItemClickListener receives the type, dialog, names and App's chat helper to act
	 * on a choice.
	 */
	public void showChoiceDialog(String[] soundArrays, String getType)
	{
    try {
	SoundSettings sndSettings  =  App.getInstance().getChatHelper();
	String path = getType;
	 final Dialog d = new Dialog(this, R.style.cust_dialog);
	 final ArrayList<Tally>  mSubjectList = new ArrayList<Tally>();
  d.setContentView(R.layout.dialogs);

  final ListView listview = (ListView) d.findViewById(R.id.listView_dialogs);

  ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
  R.layout.simple_list_item, R.id.text1, soundArrays);
  
  d.setOnDismissListener(new ChatDialogDismissListener(this));
 
  listview.setVerticalScrollBarEnabled(true);
  listview.setHorizontalScrollBarEnabled(true);
  
  if(path.equals("sound")){
  d.setTitle(getResources().getString(R.string.select_sound));
  listview.setAdapter(myAdapter);
  }else if(path.equals("ringtone")) {
	  d.setTitle(getResources().getString(R.string.select_ringtone));
	  listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	  String dialog_sound = null;
	  // With several rows, the last row's sound_path wins.
	  final Cursor cx1 =chatDatabase.getFriendsSound(String.valueOf(dialogsId));
		if(cx1.getCount() != 0) {
		  cx1.moveToFirst();  
			do {
				cx1.getString(cx1.getColumnIndex("sound_on_off"));
				dialog_sound = cx1.getString(cx1.getColumnIndex("sound_path"));
			} while (cx1.moveToNext());
			}
		cx1.close();
		// Mark the currently selected ringtone
		for(int i=0;i<soundArrays.length;i++) {
			// Only an exact name match is marked, so a stored URI from the system ringtone picker
			// marks nothing.
			if(dialog_sound !=null && dialog_sound.equals(soundArrays[i])) {
			  mSubjectList.add(new Tally(soundArrays[i], View.VISIBLE));
		  }else {
		  mSubjectList.add(new Tally(soundArrays[i], View.GONE));
		  }
		}
		ringtoneAdapter = new StatusListAdapter(this, mSubjectList, R.layout.ringtone_list_row);
		listview.setAdapter(ringtoneAdapter);
  }

  listview.setOnItemClickListener(new SoundPickerItemClickListener(this, path, d, soundArrays, sndSettings));

  d.show();
	  }catch(Exception e) {
    	  }

	}	

	private File createMediaFile(String unused) {
		return null;
	}

	 /**
	  * Returns .QBCHAT/QBCHAT_IMAGE/PROFILE_IMAGES/<fileName>, creating missing folders; used for
	  * group image resizes.
	  */
	 public static String getProfileImagePath(String fileName) {
			 final File appDir = new File(Environment.getExternalStorageDirectory(), ".QBCHAT");
		       if (! appDir.exists()){
		           appDir.mkdirs();
		       }
          File appDir2= new File(appDir.getPath(), "QBCHAT_IMAGE");
	                 if (! appDir2.exists()){
	                 appDir2.mkdirs();
	               }
	              File appDir3 = new File(appDir2.getPath(), "PROFILE_IMAGES");
	              if (! appDir3.exists()){
	                 appDir3.mkdirs();
	               }
	           String filePath = appDir3.getAbsolutePath() +"/"+fileName;
		           return filePath;
	}

/**
 * Posts ControlsEnableRunnable for true and DisableButtonsTask for false on the UI thread, so it
 * can be called from any thread.
 */
public void setProgressVisible(boolean status) {
	try {
  	  if(status) {
  		  this.runOnUiThread(new ControlsEnableRunnable(this));
  	  }else {
  		  this.runOnUiThread(new DisableButtonsTask(this));
  	  }
	}catch(Exception e) {
		
	}
	}

public void focusAndShowKeyboard(final EmojiconEditText inputMessage) {
	try {
		inputMessage.requestFocus();
		// The keyboard is shown 200 ms after the focus request, through KeyboardShowRunnable.
		inputMessage.postDelayed(new KeyboardShowRunnable(this, inputMessage), 200);
	}catch(Exception e) {
		
	}
}

/**
 * Static entry point so helpers can hide the keyboard without access to the private method.
 */
public static void hideKeyboardStatic(GroupChatActivity groupChatActivity) {
	groupChatActivity.hideKeyboard();
}
/**
 * Uses the message input's window token; failures are ignored.
 */
private void hideKeyboard() {
	try {
		inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}catch(Exception e) {
		
	}
}

	/**
	 * Releases the ad view and replaces dialogsId with a decoded value before the base cleanup.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		dialogsId 		= decodeStringAt((byte)(encodedBytes[5]-1), (short)((byte)(encodedBytes[5]-1) | 0x89), (byte)(encodedBytes[92]-1));
	  super.onDestroy();
	}

	// Copies the picked or captured video into the chat's video folder
	public File copyVideoFromIntent(Intent data)
    {  
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		File f2 = null;
		try {
			// The target is always a new QBVID file in the chat's video folder.
			f2 = createMediaFile(2, dialogsId);
			// The source is opened read-only through the content resolver from the intent's URI.
			inputStream = getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
			outputStream = new FileOutputStream(f2);
			byte[] buffer = new byte[1024];
			int len1 =0;
			// Copies 1 KB at a time until read returns end of stream.
			while( (len1=inputStream.read(buffer))>0)
			{
				outputStream.write(buffer,0,len1);
			}
		} catch (IOException e) {
			// The file is returned as far as it was copied
		}finally {
			try {
				if (inputStream!=null )
				{
					inputStream.close();
				}
				if (outputStream!=null )
				{
					outputStream.close();
				}
			} catch (Exception e) {
				// Nothing to do here
			}
		}
        // Returned even after a failed copy, so callers check exists and size themselves.
        return f2;
    }
    
/**
 * Enables the send, call, record, emoji and attachment controls only while the service is bound,
 * and disables them otherwise.
 */
public void updateSendEnabled() {
	try {
	if(MainActivity.getInstance().isServiceBound()) {
        	setProgressVisible(false);
        	sendButton.setEnabled(true);
        	videoChatButton.setEnabled(true);
        	voiceCallButton.setEnabled(true);
        	voiceRecordButton.setEnabled(true);
        	smileyButton.setEnabled(true);
        	attachmentButton.setEnabled(true);
        }else {
        	setProgressVisible(true);
        	sendButton.setEnabled(false);
        	videoChatButton.setEnabled(false);
        	voiceCallButton.setEnabled(false);
        	voiceRecordButton.setEnabled(false);
        	smileyButton.setEnabled(false);
        	attachmentButton.setEnabled(false);
        }
	}catch(Exception e) {
		
	}
	}
	
	/**
	 * Starts LocalUserTask with GroupMessageHandler for a member, sending the member id, key A and
	 * a SHA-1 of the device id.
	 */
	public void uploadAudio(String userId) {
		try {
		   LocalUserTask uploadtask = new LocalUserTask(this, decodeStringAt((byte)-encodedBytes[32], (short)77, (byte)-encodedBytes[113]), new GroupMessageHandler(this));
	 uploadtask.execute(new String[] {userId ,  userSession.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});                            
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * Same arguments as uploadAudio, but through UserInfoTask with IncomingMessageHandler.
	 */
	public void uploadVideo(String userId) {
		try {
		   UserInfoTask uploadtask = new UserInfoTask(this, decodeStringAt((byte)-encodedBytes[32], (short)77, (byte)-encodedBytes[113]), new IncomingMessageHandler(this));
	 uploadtask.execute(new String[] {userId ,  userSession.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});                            
		}catch(Exception e) {
			
		}
	}

	// Decodes a string from the encoded byte table
	private static String decodeStringAt(int length, short offset, short seed) {
		// Builds length + 1 bytes: the first is 121 - seed, and each later one adds 1 minus the
		// next table byte, starting at offset + 5. With a hypothetical seed of 20 the first byte
		// is 101, and a table byte of -3 would then add 4. The result is interned.
		int index = offset + 4;
		byte[] data = encodedBytes;
		int pos = 0;
		int count = length + 1;
		// Callers pass bytes for the length and seed, so computed values such as table entry minus
		// 1 are cut to a byte before use.
		int value = 121 - seed;
		byte[] out = new byte[count];
		if (data == null) {
			value = value + -index + 1;
		}
		while (true) {
			int current = pos;
			index++;
			pos++;
			out[current] = (byte) value;
			if (pos == count) {
				// The high-byte constructor with 0 maps each byte straight to a character code
				// from 0 to 255.
				return new String(out, 0).intern();
			}
			value = value + -data[index] + 1;
		}
	}

	/** Contextual action mode for the selected messages. */
	final class ChatActionModeCallback implements ActionMode.Callback  {

		/**
		 * This table shadows the outer encodedBytes, so decodeString reads only these 25 entries.
		 */
		private int decodeSeed = 188 ;
	    private  final byte[] encodedBytes = new byte[] {116, 5, 64,
				-79, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16,
				-12, 2, -63,
			-12,  39, -69, -12, 71, -70, -12, -12};

	    private ChatActionModeCallback() {
	    }

	    /**
	     * Contextual action mode for a selected message: the menu comes from
	     * context_menu_activitychat.
	     */
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	      mode.getMenuInflater().inflate(R.menu.context_menu_activitychat, menu);
	      return true;
	    }

	    /**
	     * For a group chat text message, copy, forward and resend are hidden while edit and delete
	     * are shown; other types keep the menu as inflated. Returning false reports no menu
	     * change.
	     */
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	    	try {
	    	SparseBooleanArray selected = messageAdapter.getSelectedItems();
	        ListRow item = messageAdapter.getItems().get(selected.keyAt(0));
	       
	      // Only the first selected row is checked, which matches the single selection kept by
	      // updateSelectionMode.
	      if(item.getMessageType().equals(ChatConstants.groupChatMessageKey)) {
	    	  menu.findItem(R.id.menu_copy).setVisible(false);
	          menu.findItem(R.id.menu_forward).setVisible(false);
	          menu.findItem(R.id.menu_resend).setVisible(false);
		      menu.findItem(R.id.menu_edit).setVisible(true);
	          menu.findItem(R.id.menu_delete).setVisible(true);
	      }
	    	}catch(Exception e) {
	    		
	    	}
	      return false;
	    }

	    /**
	     * Handles delete and edit for the selection, swallowing errors, then always finishes the
	     * mode.
	     */
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
	     try {
	    	 SparseBooleanArray selected = messageAdapter.getSelectedItems();
	        	 ListRow item;
	    	 List<ListRow> items = messageAdapter.getItems();
	        switch (menuItem.getItemId()) {
	          case R.id.menu_delete:
	        	  // Walks the selection from the end; only rows still marked selected and of the
	        	  // group chat text type are deleted, and only while the service is bound.
	        	  for (int i = selected.size() - 1; i >= 0; i--) {
	                  if (selected.valueAt(i)) {
	                    	 item = items.get(selected.keyAt(i));
	                	if(item.getMessageType().equals(ChatConstants.groupChatMessageKey) && MainActivity.getInstance().isServiceBound()) {
	                		ChatDateUtils.parseTimestamp(ChatDateUtils.currentDateTime());
		          	String messageId = item.getMessageid();
		    			
		    			// The row's flags are updated with decoded values and its text replaced by
		    			// a blank, first in the database and then on the row itself.
		    			chatDatabase.updateMessageFlags(dialogsId, messageId,
		    					decodeString((byte)0, (byte)1, (byte)(encodedBytes[21]+1)).intern(), decodeString((byte)0, (byte)1, (byte)(73)).intern(),
		    					" ");
		    			item.formatText(" ", decodeString((byte)0, (byte)1, (byte)(73)).intern(),decodeString((byte)0, (byte)1, (byte)(encodedBytes[21]+1)).intern());
		    			
		    			refreshMessages();
		    			
		    			// Sends service message 1 with the id, a timestamp, the chat id and
		    			// memberIdsJoined.
		    			if(memberIds.size()>0) {
		    				Date date = new Date();
		    				// The date pattern's start and length keys are derived from one table
		    				// entry.
		    				byte formatStart = (byte)(encodedBytes[15]-1);
		    				byte formatLength = (byte)(formatStart-1);
		    				SimpleDateFormat df = new SimpleDateFormat(decodeString(formatStart, formatLength, formatLength).intern());
							String  stamp 	= df.format(date.getTime());
					    	MainActivity.getInstance().sendToService(1,MessageUrlBuilder.buildUrlWithFields(messageId, stamp, dialogsId,memberIdsJoined));
	                	}
	                	}
	                }
	                }	  
	                   break;
	                    
	         		// Edit copies the selected text into the input and puts the message id in the
	         		// send button's tag.
	         		case R.id.menu_edit:
	         				messageInput.setText("");
	         				
	         				// Runs once, for the first selected row only.
	         				for (int i = 0; i < 1; i++) {
	         					//Get edited message
	         					  editingMessage =items.get(selected.keyAt(i));
	         					  if(editingMessage.getMessageType().equals(ChatConstants.groupChatMessageKey)) {
	         					  messageInput.setText(editingMessage.getText());
	         					  sendButton.setTag(editingMessage.getMessageid());
	         					  }
	              		}	
	         				break;
	         		default:
	         				break;
	        }}catch(Exception e) {
	        	
	        }
	     mode.finish();
	 	
	      return true;
	    }

	    /**
	     * Clears the selection and drops the reference so the next selection starts a new action
	     * mode.
	     */
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	      messageAdapter.clearSelection();
	      GroupChatActivity.this.actionMode = null;
	    }

	    /**
	     * Produces 22 - lengthKey*21 characters: lengthKey 1 gives one character and 0 gives 22.
	     * The first character is 121 - seed, and each later one subtracts the next table byte plus
	     * 12, starting at index 25 - startKey*21. Single-character calls never read the table.
	     */
	    private String decodeString(byte startKey, byte lengthKey, byte seed) {
	    	int index = 25 - startKey * 21;
	    	int value = 121 - seed;
	    	byte[] data = this.encodedBytes;
	    	int length = 22 - lengthKey * 21;
	    	int pos = 0;
	    	byte[] out = new byte[length];
	    	int last = length - 1;
	    	if (data == null) {
	    		value = value + -index++ - 12;
	    	}
	    	while (true) {
	    		out[pos] = (byte) value;
	    		if (pos == last) {
	    			return new String(out, 0);
	    		}
	    		pos++;
	    		byte current = data[index];
	    		index++;
	    		value = value + -current - 12;
	    	}
	    }

	  }

/**
 * Shared by the emoji and attachment buttons. The tag chooses the popup tab, and the attachment
 * button switches between the Attachment and keyboard tags and icons.
 */
public class AttachmentClickListener implements OnClickListener{

	private AttachmentClickListener() {
	}

	/** The screen a listener belongs to (for GroupMessageSendListener). */
	public static GroupChatActivity getOwner(AttachmentClickListener listener) {
		return listener.owner();
	}

	/**
	 * Returns the enclosing activity for the static getOwner.
	 */
	private GroupChatActivity owner() {
		return GroupChatActivity.this;
	}

	@Override
	public void onClick(View view) {
		try {
		// An open drawer is closed first whichever button was pressed.
		if(drawer.isOpened()) {
			  drawer.close();
			  menuToggle.setChecked(false);
		  }
		String tag = view.getTag().toString();
		// The keyboard tag means the attachment tab is already showing: the button goes back to
		// the attachment icon and the popup is dismissed.
		if(tag.equals("keyboard")) {
			attachmentButton.setTag("Attachment");
			attachmentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_att));
			if(emojiKeyboard != null && emojiKeyboard.isShowing()) {
		  		emojiKeyboard.dismiss();
		  	  }
			
		}else {
		// A hidden popup is shown once ready and the input is focused with the keyboard before the
		// tab is chosen.
		if(!emojiKeyboard.isShowing() ) {
			emojiKeyboard.showWhenReady();
				focusAndShowKeyboard(messageInput);
		}
		// GroupMessageSendListener is attached each time a tab is shown.
		emojiKeyboard.showTab(tag);
		emojiKeyboard.setPageListener(new GroupMessageSendListener(this));
		// Only the attachment button flips to the keyboard tag and icon; the emoji button keeps
		// its tag.
		if(tag.equals("Attachment")) {
			attachmentButton.setTag("keyboard");
				attachmentButton.setImageDrawable(getResources().getDrawable(R.drawable.keyboard));
		}
		}
		}catch(Exception e) {
			
		}
	}
	
}

}
