/*
 * Dial pad screen that builds a number from digit buttons, matches it against stored friends, and
 * either starts an outgoing voice call or offers to share the app. onCreateView wires every button
 * to onClick, the input to PhoneNumberWatcher and the list to FriendClickListener. Those helpers
 * write calleeId, calleeName, nameLabel and the call button's enabled state back into this
 * fragment's package-visible fields. The plus button hides the keypad and shows the friend list
 * filled by loadFriends; handleBackKey, reached from the back key or the home item, reverses that
 * swap or leaves the screen. The AdView is loaded in onCreateView and follows the fragment through
 * resume, pause and destroy.
 */
package app.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import com.actionbarsherlock.view.MenuItem;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.VoiceCallActivity;
import com.welvebex.welvebex.ui.view.KeypadviewEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeypadFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	/**
	 * Banner ad; it is non-null only after onCreateView, and onResume, onPause and onDestroy
	 * forward to it.
	 */
	private AdView adView;

	TableLayout keypadTable;

	ListView friendList;

	Button callButton;

	LinearLayout friendListHolder;

	TextView titleLabel;

	Button oneButton;
	Button twoButton;
	Button threeButton;
	Button fourButton;
	Button fiveButton;
	Button sixButton;
	Button sevenButton;
	Button eightButton;
	Button nineButton;
	Button zeroButton;
	ImageButton plusButton;
	ImageButton clearButton;
	View rootView;
	/**
	 * Rows of the friend picker. loadFriends fills this only while it is empty, so the database is
	 * read once per view creation and later opens reuse the rows.
	 */
	List<ListItem> contacts;
	/**
	 * Adapter over contacts. loadFriends attaches it to friendList.
	 */
	ChatListAdapter contactAdapter;
	KeypadviewEditText numberInput;

	SoundSettings account;
	ChatDatabase friendsDb;
	ArrayList<Notice> friendRecords;
	ArrayList<Notice> searchResults;

	/**
	 * Id of the friend matched by the typed number or picked from the list. It is null when the
	 * number matches nobody, and startVoiceCall branches on it.
	 */
	String calleeId;
	/**
	 * Display name put into the call intent; PhoneNumberWatcher and FriendClickListener set it
	 * together with calleeId.
	 */
	String calleeName;

	/**
	 * Preferences for the device's own account; PhoneNumberWatcher takes the country prefix from
	 * the phone number stored here.
	 */
	UserPrefs localProfile;

	LinearLayout rightLayout;

	TextView nameLabel;

	/**
	 * Action bar title controller. Its name switches between the keypad title and the
	 * select-contact title as the views swap.
	 */
	ActionBarHeader tabHeader;

    private static int keyOffset = 52;
    /**
     * Table walked by decodeString; onClick, loadFriends and startVoiceCall pass chosen entries
     * from it as decodeString's arguments.
     */
    private static final byte[] keyBytes = new byte[] {33, -53, 42, 10, -2, -14, 13, -9, -5, -13, 12, -8, 11, -3, 6, -5, -7, -5, -14, 14, 0, -10, 6, -1, -5, -5};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_keypad, container, false);

		account = App.getInstance().getChatHelper();
		oneButton = (Button) rootView.findViewById(R.id.button_one);
		twoButton = (Button) rootView.findViewById(R.id.button_two);
		threeButton = (Button) rootView.findViewById(R.id.button_three);
		fourButton = (Button) rootView.findViewById(R.id.button_four);
		fiveButton = (Button) rootView.findViewById(R.id.button_five);
		sixButton = (Button) rootView.findViewById(R.id.button_six);
		sevenButton = (Button) rootView.findViewById(R.id.button_seven);
		eightButton = (Button) rootView.findViewById(R.id.button_eight);
		nineButton = (Button) rootView.findViewById(R.id.button_nine);
		zeroButton = (Button) rootView.findViewById(R.id.button_zero);
		plusButton = (ImageButton) rootView.findViewById(R.id.button_plus);
		clearButton = (ImageButton) rootView.findViewById(R.id.button_cleartext);
		numberInput = (KeypadviewEditText) rootView.findViewById(R.id.editText_inputnumber);
		nameLabel = (TextView) rootView.findViewById(R.id.textView_Name);
		titleLabel = (TextView) rootView.findViewById(R.id.textView_title);
		friendList = (ListView) rootView
				.findViewById(R.id.listView_friendlist);
		keypadTable = (TableLayout) rootView.findViewById(R.id.table_layout);
		callButton = (Button) rootView
				.findViewById(R.id.button_belowlistViewcall);
		// The call button starts disabled. PhoneNumberWatcher enables it for a long enough number
		// that is not the user's own; FriendClickListener enables it for a picked friend.
		callButton.setEnabled(false);

	// Shared database instance used by loadFriends and by PhoneNumberWatcher's lookup.
	this.friendsDb = ChatDatabase.getInstance(getActivity());

        // A new empty list on every view creation, so the first loadFriends afterwards queries the
        // database again.
        contacts = new ArrayList<ListItem>();
        
        rightLayout = (LinearLayout) rootView.findViewById(R.id.Right_layout);
        friendListHolder = (LinearLayout) rootView.findViewById(R.id.friendlist_holder);
        
		// KeypadCallback lets the header pop this fragment and refresh MainActivity when its
		// navigation finishes.
		tabHeader = new ActionBarHeader(getActivity(),
				 ( (SherlockFragmentActivity)getActivity()).getSupportActionBar(),
				getResources().getString(R.string.Keypad_tab), null, null, 0,
				new KeypadCallback(this));

		friendList.setFastScrollEnabled(true);

        // The ad request is sent right away; AdLoadListener receives the load result.
        adView = (AdView) rootView.findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(getActivity()));
        adView.loadAd(new AdRequest.Builder().build());

		localProfile = new UserPrefs(getActivity());
		
		// shrinkButtonLabel styles label characters 1 to 4, and shrinkWideButtonLabel styles 1 to
		// 5 for seven and nine. One and zero are left plain.
		shrinkButtonLabel(twoButton);
		shrinkButtonLabel(threeButton);
		shrinkButtonLabel(fourButton);
		shrinkButtonLabel(fiveButton);
		shrinkButtonLabel(sixButton);
		shrinkWideButtonLabel(sevenButton);
		shrinkButtonLabel(eightButton);
		shrinkWideButtonLabel(nineButton);
				        

		callButton.setEnabled(false);
		
		// Every text change, including each setText that onClick and handleBackKey make, runs the
		// friend lookup in PhoneNumberWatcher.
		numberInput.addTextChangedListener(new PhoneNumberWatcher(this));
		friendList.setOnItemClickListener(new FriendClickListener(this));
        
        // This fragment is the click listener for all keypad, clear, plus and call buttons, and
        // onClick dispatches on the view id.
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each digit press rebuilds the whole text with setText rather than inserting at the
		// cursor, so PhoneNumberWatcher runs once per press.
		switch (v.getId()) {
		case R.id.button_one:
			// Buttons one to four and zero append a decodeString result instead of a literal.
			// Their calls differ only in the value ORed into the start argument.
			numberInput.setText(numberInput.getText().toString() + decodeString((byte)keyBytes[20], (byte) (68 | keyBytes[20]), (byte)21));
			break;		
		case R.id.button_two:
			numberInput.setText(numberInput.getText().toString() + decodeString((byte)keyBytes[20], (byte) (67 | keyBytes[20]), (byte)21));
			break;
		case R.id.button_three:
			numberInput.setText(numberInput.getText().toString() + decodeString((byte)keyBytes[20], (byte) (66 | keyBytes[20]), (byte)21));
			break;
		case R.id.button_four:
			numberInput.setText(numberInput.getText().toString() + decodeString((byte)keyBytes[20], (byte) (65 | keyBytes[20]), (byte)21));
			break;
		case R.id.button_five:
			numberInput.setText(numberInput.getText().toString() + "5");
			break;
		case R.id.button_six:
			numberInput.setText(numberInput.getText().toString() + "6");
			break;		
		case R.id.button_seven:
			numberInput.setText(numberInput.getText().toString() + "7");
			break;		
		case R.id.button_eight:
			numberInput.setText(numberInput.getText().toString() + "8");
			break;		
		case R.id.button_nine:
			numberInput.setText(numberInput.getText().toString() + "9");
			break;
			
		// Clears number and name, then swaps the keypad for the friend list. Clearing the input
		// also runs PhoneNumberWatcher on the empty text.
		case R.id.button_plus:
			numberInput.setText("");
			nameLabel.setText("");
			numberInput.setVisibility(View.GONE);
			keypadTable.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			titleLabel.setVisibility(View.VISIBLE);
			friendListHolder.setVisibility(View.VISIBLE);
			tabHeader.setName(getResources().getString(R.string.select_contact));
			loadFriends();
			break;
		case R.id.button_zero:
			numberInput.setText(numberInput.getText().toString() + decodeString((byte)keyBytes[20], (byte) (69 | keyBytes[20]), (byte)21));
			break;
			
		case R.id.button_cleartext:
			this.deleteLastDigit();
			break;
		case R.id.button_belowlistViewcall:
			startVoiceCall();
			break;

		}

	}
	
	/**
	 * Edits the Editable in place. The length check makes a press on empty input do nothing,
	 * because deleting from -1 would throw.
	 */
	private void deleteLastDigit() {
		Editable editableText = numberInput.getEditableText();
		int length = editableText.length();
		if(length > 0) {
			editableText.delete(length -1, length);
		}
	}

	public void loadFriends() {

        // The list is checked for emptiness, not for real rows. After an empty query the
        // placeholder row stays in it, so the query is not repeated.
        if (contacts.isEmpty()) {
            Cursor c = friendsDb.getFriendsByIsFriend(decodeString((byte)keyBytes[20], (byte) (68 | keyBytes[20]), (byte)21));

            this.friendRecords = new ArrayList<Notice>();

            // A copy of MainActivity's online-user map, so later changes to that map do not affect
            // this pass. Users missing from it count as offline.
            HashMap<String,Boolean> mapOfLoggedInOrRegisteredUsers = new HashMap<String,Boolean> (MainActivity.getInstance().onlineUsers);

            // A non-empty cursor gives one ChatGroup per friend row; an empty one gives a single
            // placeholder row built from the no_friends text, with a compact adapter.
            if (c.getCount() != 0) {
                c.moveToFirst();
                do {
                    boolean b = false;

                    String pk = c.getString(c
                            .getColumnIndex("user_id"));
                    String userName = c.getString(c
                            .getColumnIndex("user_name"));
                    String status = c
                            .getString(c
                                    .getColumnIndex("status_msg"));
                    String phoneNumber = c
                            .getString(c
                                    .getColumnIndex("phonenumber"));
                    // The photo URL is built from the user id alone.
                    String userPhotoUrl = UrlHelper.buildFullUrl(pk);

                    // get returns null for a missing key, and unboxing that into b would throw, so
                    // the null check guards the unboxing. The isEmpty check only skips lookups.
                    if (!mapOfLoggedInOrRegisteredUsers.isEmpty()) {
                        if (mapOfLoggedInOrRegisteredUsers.get(pk) != null) {
                            b = mapOfLoggedInOrRegisteredUsers.get(pk);
                        }
                    }

                    contacts.add(new ChatGroup(userName, "", pk, b, 0,
                            "", userPhotoUrl, "",
                            "", status, decodeString((byte)keyBytes[20],
                            (byte) (69 | keyBytes[20]), (byte)21), 0, 0, false));

                    // Each adapter wraps the shared contacts list, so the instance left after the
                    // loop shows every row added.
                    contactAdapter = new ChatListAdapter(getActivity(),
                            R.layout.friends_contact_item, contacts, false, true);

                } while (c.moveToNext());

            } else {
                // Placeholder row whose title and subtitle are both the no_friends text; its last
                // flag is true, unlike the friend rows.
                contacts.add(new ChatGroup(getResources().getString(
                        R.string.no_friends), getResources().getString(
                        R.string.no_friends), decodeString((byte)keyBytes[20],
                        (byte) (69 | keyBytes[20]), (byte)21), false, 0, "", null, "",
                        "", "", "", 0, 0, true));

                contactAdapter = new ChatListAdapter(getActivity(),
                        R.layout.friends_contact_item, contacts, true, true);
                contactAdapter.setCompact(true);
                friendList.setAdapter(contactAdapter);
            }
            // The cursor is closed after both branches, before the adapter is attached.
            c.close();
            friendList.setAdapter(contactAdapter);
        }
	}
	
	/**
	 * Makes label characters 1 to 4 (end index 5 is exclusive) 30 percent size in the small-text
	 * colour. A label shorter than 5 characters makes setSpan throw IndexOutOfBoundsException.
	 */
	public void shrinkButtonLabel(Button button) {
		Spannable span = new SpannableString(button.getText());
		span.setSpan(new RelativeSizeSpan(0.3f), 1, 5,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.keypadview_small_text_color)), 1, 5,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(span);
	}
	
	/**
	 * Same styling over characters 1 to 5, so the label needs at least 6 characters.
	 */
	public void shrinkWideButtonLabel(Button button) {
		Spannable span = new SpannableString(button.getText());
		span.setSpan(new RelativeSizeSpan(0.3f), 1, 6,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.keypadview_small_text_color)), 1, 6,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(span);	
	}

	/**
	 * The root view must be focusable and focused for KeypadBackKeyListener to receive the back key.
	 * The listener is set again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the ad paused in onPause.
		adView.resume();
		
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(new KeypadBackKeyListener(this));
	}
	
	/**
	 * With the friend list showing, this restores the keypad layout and clears number and name,
	 * which reruns PhoneNumberWatcher. Otherwise MainActivity.goBack leaves the screen.
	 */
	public void handleBackKey() {
		if(friendListHolder.getVisibility() == View.VISIBLE) {
			keypadTable.setVisibility(View.VISIBLE);
			friendListHolder.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			numberInput.setVisibility(View.VISIBLE);
			titleLabel.setVisibility(View.GONE);
			numberInput.setText("");
			nameLabel.setText("");
			tabHeader.setName(getResources().getString(R.string.Keypad_tab));
		} else {
			((MainActivity) getActivity()).goBack();
		}
	}

	/**
	 * Passes 100000 and 999999 to nextInt for the call number. From JELLY_BEAN on, both
	 * calling and inviting need the service bound, or a toast is shown. Below it, no callee means
	 * invite, and any callee gets a not-supported dialog.
	 */
	private void startVoiceCall() {
		RandomGenerator rg = new RandomGenerator();		
		// The random call number travels to VoiceCallActivity as text in one of the intent extras.
		String randomCallNumber = String.valueOf(rg.nextInt(100000, 999999));
		
		// check Android version supports voice calls
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			if (calleeId != null) {
				if (MainActivity.getInstance().isServiceBound()) {
					App.getInstance().enableSkipUpdate();
					Intent intent = new Intent(getActivity(), VoiceCallActivity.class);
					// Four extra keys are built by decodeString from keyBytes entries; calltype is
					// the only literal key. The fifth extra's value also comes from decodeString.
					intent.putExtra(decodeString((byte)-(keyBytes[13]), (byte)-(keyBytes[16]), (byte)(-keyBytes[16] -3)), calleeName);
					intent.putExtra("calltype", "outgoingvoicecall");
					intent.putExtra(decodeString((byte)(-keyBytes[11]), (byte)(-keyBytes[4]), (byte)keyBytes[6]), randomCallNumber);
					intent.putExtra(decodeString((byte)(-keyBytes[8]), (byte)keyBytes[20], (byte)keyBytes[23]), calleeId);
					intent.putExtra(decodeString((byte)keyBytes[14], (byte)keyBytes[19], (byte)(-keyBytes[16])), (decodeString((byte)keyBytes[20], (byte) (69 | keyBytes[20]), (byte)21)));
					// NO_HISTORY drops the call screen from the back stack once it is left, and
					// EXCLUDE_FROM_RECENTS keeps its task out of the recent apps list.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					this.startActivity(intent);
				} else {
					// currently there is no connection to the server therefore the call cannot be started.
					DialogUtils.showLongToast(getActivity(), getResources().getString(R.string.nointernetconnection));
				}
			} else {
				// No known contact for this number, so offer to share the app instead.
				if (MainActivity.getInstance().isServiceBound()) {
					showInviteDialog();
				} else {
					// currently there is no connection to the server therefore the call cannot be started.
					DialogUtils.showLongToast(getActivity(), getResources().getString(R.string.nointernetconnection));
				}
				 
			}
				
		} else {
			if(calleeId == null) {
				showInviteDialog();	
			} else {
				showMessageDialog(R.string.not_supported, R.string.call_not_supported, R.string.dlg_ok);			
			}
		}
	}
	
	/**
	 * Dialog that cannot be cancelled by back or an outside touch. Yes calls shareApp through
	 * KeypadShareYesListener, and no cancels it through DialogCancelListener.
	 */
	void showInviteDialog() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(getResources().getString(R.string.app_share_search))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.dlg_yes), new KeypadShareYesListener(this))
			.setNegativeButton(getResources().getString(R.string.app_no_thx), new DialogCancelListener(this));

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Sends a plain-text share intent through a chooser, so the user picks the target app each
	 * time.
	 */
	void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_title));
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_text));

		this.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.key_share)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onOptionsItemSelected to receive the action bar home item.
		this.setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home item acts like the back key: it closes the friend list or leaves the screen.
		case android.R.id.home:
			handleBackKey();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPause() {
        // The ad is paused before the fragment itself pauses.
        adView.pause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Releases the ad view before the fragment is destroyed.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Single-button dialog built from string resource ids. Its button listener,
     * KeypadMessageDialogListener, does nothing on click.
     */
    public void showMessageDialog(int title, int message, int button) {
        Dialog dialog = DialogUtils.createSingleButtonDialog(getActivity(), title, message, button, new KeypadMessageDialogListener(this));
        dialog.show();
        DialogUtils.applyDividerColor(getActivity(), dialog);
    }

	// Rebuilds an obfuscated string from keyBytes.
	private static String decodeString(byte length, short start, byte offset) {
		byte[] key = keyBytes;
		// The result has length + 1 bytes. out[0] is 117 - start, and each later byte adds the
		// next keyBytes entry, starting at index offset + 5. For example, length 2 gives 3 bytes
		// and reads keyBytes[offset + 5] and keyBytes[offset + 6]. offset + 4 + length must stay
		// below keyBytes.length, or the array read throws.
		int size = length + 1;
		int index = offset + 4;
		int value = 117 - start;
		int pos = 0;
		byte[] out = new byte[size];
		int last = size - 1;
		if (key == null) {
			value = index + last;
		}
		while (true) {
			index++;
			out[pos] = ((byte) value);
			if (pos == last) {
				// new String(byte[], int) uses each byte as the low 8 bits of a char with high
				// byte 0. intern returns the pooled instance.
				return new String(out, 0).intern();
			}
			pos++;
			value += key[index];
		}
	}
	
}
