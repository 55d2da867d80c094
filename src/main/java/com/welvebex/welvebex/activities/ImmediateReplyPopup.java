/*
 * Shows received chat messages in a popup that can appear over the lock screen, lets the user page
 * through them and send one inline reply. onCreate reads a list of FeedEntry from the intent extra
 * "mylist" and wires the pager, the emoji popup and the buttons. It takes the recipient ids from
 * the first entry's link and posts an auto-close task to run 5 seconds later. The helper listener
 * objects from app.chat each receive this activity. sendReply hands an encoded URL to
 * MainActivity's service, stores the outgoing message in ChatDatabase, starts a CheckDelivered and
 * finishes. The message receiver is registered only between onStart and onStop.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.messages.CheckDelivered;
import com.welvebex.welvebex.services.ChatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.chat.AutoCloseRunnable;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.EmojiPopup;
import app.chat.EditTextClickListener;
import app.chat.EditTextTouchListener;
import app.chat.FeedEntry;
import app.chat.FocusRunnable;
import app.chat.ImmediateReplyCloseListener;
import app.chat.KeyboardListener;
import app.chat.MessageReceiver;
import app.chat.MessageUrlBuilder;
import app.chat.NextClickListener;
import app.chat.PageChangeListener;
import app.chat.PreviousClickListener;
import app.chat.ReplyPopupOpenAppListener;
import app.chat.ReplyPopupSendCallback;
import app.chat.ReplyPopupSendListener;
import app.chat.TextWatcherListener;
import app.chat.UserPrefs;

import android.support.v4.view.PagerAdapter;

@SuppressWarnings("unused")
public class ImmediateReplyPopup extends Activity {		
	/**
	 * Bound to the main looper, so autoCloseTask runs on the UI thread; getHandler and
	 * getAutoCloseTask below return these same two instances.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable autoCloseTask = new AutoCloseRunnable(this);
	
	// UI components
	public ViewPager messagePager;
	public Button previousButton;
	public Button nextButton;
	ImageButton sendButton;
	public EmojiPopup emojiconPopup;
	ImageButton closeButton;
	public TextView senderNameView;
	public ArrayList<FeedEntry> messages;
	public EmojiconEditText messageEditText;
	int pageIndex = 0;
	
	// Data variables
	public String messageIds = null;
	public String senderName;
	public String senderGuid;
	public String recipientsJoined;
	public boolean sendInProgress = false;
	public ArrayList<String> recipientIds;
	public MessagePagerAdapter pagerAdapter;
	
	// Database and user session
	public ChatDatabase dbHelper;
	public UserPrefs userSession;
	
	// Smilies-button
	ImageButton smileyButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// These flags let the popup show above the keyguard and wake the screen, then keep it on
		// while the window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.immediate_reply_popup);		
		dbHelper = ChatDatabase.getInstance(this);
		userSession = new UserPrefs(this);
		Bundle bundle = this.getIntent().getExtras();
		
		// Initialize UI
		messages = (ArrayList<FeedEntry>) bundle.getSerializable("mylist");
		messagePager = (ViewPager) findViewById(R.id.pager);		
		sendButton = (ImageButton) findViewById(R.id.chatSendButton_reply);
		nextButton = (Button) findViewById(R.id.page_scrolling_button_next);
		previousButton = (Button) findViewById(R.id.page_scrolling_button_previous);
		closeButton = (ImageButton) findViewById(R.id.button_close);
		extendButton = (ImageButton) findViewById(R.id.button_extend_window);
		senderNameView = (TextView) findViewById(R.id.textView_Sendername);
		smileyButton = (ImageButton) findViewById(R.id.button_smilly);
		// The tag is read back in SmileyClickListener.onClick and passed to showTab to choose the
		// emoji tab.
		smileyButton.setTag("Smilly");
		smileyButton.setOnClickListener(new SmileyClickListener());
		messageEditText = (EmojiconEditText) findViewById(R.id.editMessage);
		// The adapter keeps a reference to this same list, so later changes to messages show up
		// after notifyDataSetChanged.
		pagerAdapter = new MessagePagerAdapter(messages);	
		// Initialize pager
		messagePager.setAdapter(pagerAdapter);
		messagePager.setCurrentItem(0);
		
		// Load smiley popup
		emojiconPopup = new EmojiPopup(findViewById(android.R.id.content), this, null);
		emojiconPopup.observeKeyboard();
		emojiconPopup.setKeyboardCallback(new KeyboardListener(this));
		messageEditText.setOnClickListener(new EditTextClickListener(this));
		messageEditText.addTextChangedListener(new TextWatcherListener(this));
		messageEditText.setOnTouchListener(new EditTextTouchListener(this));
		
		// Setup id variable
		if (messages.get(0).getLink() != null) {
			messageIds = messages.get(0).getLink();
			senderGuid = messages.get(0).getTitle();
		} else {
			senderName = messages.get(0).getTitle();
			messageIds = messages.get(messagePager.getCurrentItem()).getLink();
		}
		
		// Mark the last message as read
		messages.get(messages.size() - 1).setRead(true);
		senderNameView.setText(messages.get(0).getSummary());
		// Both paging buttons start hidden, although their listeners are still attached further
		// down.
		nextButton.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);
		
		// Start delayed task (5 seconds)
		handler.postDelayed(autoCloseTask, 5000);
		
		// In the else branch above the pager sits at item 0, so messageIds is the same null link
		// from entry 0.
		if (messageIds != null) {
			// Convert ids to array
			recipientIds = new ArrayList<String>(Arrays.asList(messageIds.split("\\s*,\\s*")));
			recipientsJoined = TextUtils.join("\",\"", recipientIds.toArray(new String[recipientIds.size()]));
		}
		
		// Assign event listeners
		closeButton.setOnClickListener(new ImmediateReplyCloseListener(this));
		extendButton.setOnClickListener(new ReplyPopupOpenAppListener(this));
		sendButton.setOnClickListener(new ReplyPopupSendListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		previousButton.setOnClickListener(new PreviousClickListener(this));
		messagePager.setOnPageChangeListener(new PageChangeListener(this));
	}
	
	// Insert our message to database and send to server
	public void sendReply(String senderText, int recipientId, String recipientName, 
			String senderId, String senderImageId, String dialogId){
		
		// When the service is not supported, nothing is sent or stored and the popup stays open.
		if(ChatService.isSupported()){
			Date timeStamp = new Date();
			// The date pattern comes from decodeString with fixed arguments, and the formatted
			// time is the timestamp stored at the insert below.
			SimpleDateFormat sdf = new SimpleDateFormat(decodeString((short) 0x00, (short) 0x00, 1).intern());
			String currentTimeString = sdf.format(timeStamp.getTime());
			// relay_id, userIdSender and loginCode are all the decimal text of recipientId.
			String relay_id = String.valueOf(recipientId);
			String sendText = senderText;
		
			// Needs a live MainActivity instance; the message goes out with code 1.
			MainActivity.getInstance().sendToService(1,
				MessageUrlBuilder.buildEncodedUrlWithAuth(recipientName, senderId, sendText, relay_id));			
			
			String type = ChatConstants.textMessageKey;
			String imageIcon = ChatConstants.waitingIconKey;
			String text = sendText;
			String userIdSender = String.valueOf(recipientId);
			String authention = userSession.getTableKeyI();
			String loginCode = String.valueOf(recipientId);
			String userName = ChatConstants.userKey(String.valueOf(recipientId));
			String imageUrl = ChatConstants.defaultImageUrl;
			// statusMessage and userVia come from identical decodeString calls, so they hold the
			// same text.
			byte offset = (byte) (lookupBytes[15] - 1);
			String statusMessage = decodeString(offset, offset, (byte) (offset - 1)).intern();
			String userVia = decodeString(offset, offset, (byte) (offset - 1)).intern();
			
			// userVia fills the last three columns, and the reply starts with the waiting icon key
			// as its image.
			dbHelper.insertMessageIntoTable(userIdSender, recipientName, authention, loginCode, text, type,
			        imageIcon, statusMessage, userName, currentTimeString, null, imageUrl, userVia, userVia,
			        userVia);
			
			// Check if successfull
            new CheckDelivered(this, recipientName, String.valueOf(recipientId));			
			// The popup finishes right after the CheckDelivered object is created.
			this.finish();
		}
	}
	
	@Override
	public void onStop() {
		// Pairs with the registerReceiver in onStart. Unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two must stay matched.
		unregisterReceiver(messageReceiver);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		registerReceiver(messageReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// setInBackground is called on resume, and clearInBackground on pause.
		App.getInstance().setInBackground();
	}
	
	@Override
	protected void onPause() {	
		
		super.onPause();
		App.getInstance().clearInBackground();
	}
	
	// Request focus, then continue after a short delay
	public void focusEditText(EmojiconEditText editText){
		editText.requestFocus();
		// Focus is requested at once, and FocusRunnable runs 200 ms later on the view's queue.
		editText.postDelayed(new FocusRunnable(this, editText), 200);
	}
	
	// Broadcast receiver
	private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
	
	/**
	 * Each page inflates item_pager_chatmessage and shows the entry's getKey text in a scrollable
	 * TextView.
	 */
	public class MessagePagerAdapter extends PagerAdapter {
		
		ArrayList<FeedEntry> messages;
		private LayoutInflater inflater = getLayoutInflater();
	
		MessagePagerAdapter(ArrayList<FeedEntry> messages) {
			this.messages = messages;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View container) {
		
		}
		
		@Override
		public int getCount() {
			return messages.size();
		}
		
		// Always recreate pages on data change
		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys and
			// re-instantiates all pages.
			return -2;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching to the container; the view is added at index 0 below and
			// is itself returned as the page key.
			View imageLayout = inflater.inflate(R.layout.item_pager_chatmessage, container, false);
			FeedEntry entry = messages.get(position);
			TextView messageView = (TextView) imageLayout.findViewById(R.id.textView_message);
			messageView.setText(entry.getKey());
			messageView.setMovementMethod(new ScrollingMovementMethod());
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Because instantiateItem returns the view as the key, a page matches its key only
			// when both are the same object.
			return view.equals(object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}
	
		@Override
		public void startUpdate(View container) {
		}
	}
	
	
	// Listener to show smileys
	public class SmileyClickListener implements View.OnClickListener {
		/**
		 * Private, so only this class creates it, as onCreate does for smileyButton.
		 */
		private SmileyClickListener() {
		}

		public ImmediateReplyPopup outerPopup() {
			return ImmediateReplyPopup.this;
		}

		/**
		 * Returns the enclosing activity of the given listener.
		 */
		public static ImmediateReplyPopup getPopup(SmileyClickListener listener) {
			return listener.outerPopup();
		}

		@Override
		public void onClick(View smileyView) {
			String imageKey = smileyView.getTag().toString();
			// Shows the emoji popup, then focuses the edit text with the delayed FocusRunnable
			// before switching to the tab named by the tag.
			emojiconPopup.show();
			focusEditText(messageEditText);
			emojiconPopup.showTab(imageKey);
			// Here this is the SmileyClickListener; its outerPopup method gives back the activity.
			emojiconPopup.setPageListener(new ReplyPopupSendCallback(this));
		}
	}

    ImageButton extendButton;

    /**
     * Byte table read only by decodeString.
     */
    private static final byte[] lookupBytes = {84, 82, 127, -16, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2,
            -63, -12, 39, -69, -12, 71, -70, -12, -12};

    private static int decodeKey = 98;

    /**
     * s2 sets the output length (22 - s2*21), i sets the start index into lookupBytes (25 - i*21),
     * and s sets the first byte (121 - s*73). Each next byte is the previous one minus
     * lookupBytes[index] minus 12.
     */
    private static String decodeString(short s, short s2, int i) {
        int length = 22 - s2 * 21;
        int index = 25 - i * 21;
        int value = 121 - s * 73;
        int position = 0;
        byte[] lookup = lookupBytes;
        byte[] output = new byte[length];
        int last = length - 1;
        if (lookup == null) {
            value = index + -value - 12;
            index++;
        }
        while (true) {
            output[position] = (byte) value;
            if (position == last) {
                // This String(byte[], int) constructor uses each byte as the low 8 bits of a char
                // whose high byte is 0.
                return new String(output, 0);
            }
            position++;
            value = value + -lookup[index] - 12;
            index++;
        }
    }

    public static Handler getHandler(ImmediateReplyPopup popup) {
        return popup.handler;
    }

    public static Runnable getAutoCloseTask(ImmediateReplyPopup popup) {
        return popup.autoCloseTask;
    }
}
