/*
 * Screen for building a new chat group. It loads the user's friends from the chat database into a
 * list and lets the user pick a group photo from the camera or gallery. It checks the name length
 * and member count before handing off to SaveProfileTask. A fresh group UUID is made each time the
 * view is created. createGroup later sends that UUID, the name, the photo path and the selected
 * ids to the bound service, then saves the group locally. Helper listener classes receive this
 * fragment and work on its package-visible fields.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersFragment extends BaseFragment implements View.OnClickListener {

    ChatDatabase dbHelper;
    ImageView groupImage;
    ImageButton showMembersButton;
    Gif_View progressView;
    TextView membersText;
    EditText groupNameInput;
    ListView friendsList;
    LinearLayout newGroupLayout;
    /**
     * Holds the photo-source popup opened by showPhotoPopup; onActivityResult dismisses it and
     * sets it to null once a photo arrives.
     */
    PopupWindow photoPopup;

    ArrayList<Notice> friends;
    /**
     * Overwritten for each cursor row in onCreateView, so afterwards they hold the last friend's
     * values.
     */
    String userId, statusMsg, userName, avatarUrl;
    /**
     * Joined by createGroup into both the quoted and the comma-separated participant strings; this
     * file only creates it empty and reads it.
     */
    List<String> selectedIds;
    /**
     * groupUuid with its hyphens removed.
     */
    String groupId;
    FriendsGroupAdapter friendsAdapter;
    LayoutInflater inflater;
    /**
     * Static, so every instance shares it and each onCreateView replaces it; createGroup reads
     * whichever value is current when it runs.
     */
    static String groupUuid;
    Boolean selected = false;
    private AdView adView;
    boolean busy = false;
    /**
     * validateAndCreate needs selectedCount of at least 2. friendCount is the cursor's row count
     * and decides whether the no-friends placeholder is shown.
     */
    int selectedCount = 0, friendCount;
    /**
     * Stays null until a gallery or camera result succeeds; both branches leave it holding a file
     * path string.
     */
    String photoPath = null ;
    /**
     * Gallery picks come back with request code 1, while camera results are recognised by the
     * literal 1888 in onActivityResult.
     */
    static int galleryRequestCode = 1;
    static String tag = "FragmentNewGroup";
    /**
     * Static and recreated in every onCreateView; createGroup uses its table key as the creator's
     * participant entry.
     */
    static UserPrefs session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_new_group, container, false);
        this.inflater = inflater;
        // The custom action bar is built first, wiring its back and invite buttons to listeners
        // that hold this fragment.
        setupActionBar(((SherlockFragmentActivity) getActivity()).getSupportActionBar());

        /** Init views */
        groupImage = (ImageView) rootview.findViewById(R.id.imageView_groupimage);
        showMembersButton = (ImageButton) rootview.findViewById(R.id.button_showmembers);
        groupNameInput = (EditText) rootview.findViewById(R.id.editText_groupname);
        membersText = (TextView) rootview.findViewById(R.id.textView_members);
        friendsList = (ListView) rootview.findViewById(R.id.listView_friends);
        newGroupLayout = (LinearLayout) rootview.findViewById(R.id.newgroupfragment);
        progressView = (Gif_View) rootview.findViewById(R.id.progressBar_groupimage);
        adView = (AdView) rootview.findViewById(R.id.adView);
        // The ad view is given a listener and a default request here; onPause, onResume and
        // onDestroy pass the fragment lifecycle on to it.
        adView.setAdListener(new AdLoadListener(getActivity()));

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // A new UUID on each view creation means that coming back to this screen starts a
        // different group.
        groupUuid = AppUtils.randomUuid();
        groupId = groupUuid.replaceAll("-", "");

        showMembersButton.setOnClickListener(this);
        groupImage.setOnClickListener(this);

        //init instances
        dbHelper = ChatDatabase.getInstance(getActivity());
        friends = new ArrayList<Notice>();
        membersText.setText(getResources().getString(R.string.key_members));
        selectedIds = new ArrayList<String>();
        session = new UserPrefs(getActivity());

        // add click listener
        newGroupLayout.setOnClickListener(new GroupNameClickListener(this));
        friendsList.setOnItemClickListener(new GroupMemberToggleClickListener(this));

        // Load friends list
        try {
            // The query argument here, and the JSON keys and value below, are strings built by
            // decodeString from encodedData.
            Cursor cursor = dbHelper.getFriendsOrderedByLastMessage(decodeString((byte) 54, (byte) encodedData[23], (byte) -encodedData[16]));
            // friendCount is stored before any row is read, so the catch block can tell an empty
            // result from a failure later on.
            friendCount = cursor.getCount();
            // The result of moveToFirst is not checked. With no rows the first getString throws,
            // and control moves to the catch block.
            cursor.moveToFirst();
            do {

                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                userName = cursor.getString(cursor.getColumnIndex("user_name"));
                statusMsg = cursor.getString(cursor.getColumnIndex("status_msg"));
                JSONObject op = new JSONObject();
                try {

                    op.put(decodeString((byte) -encodedData[16], (byte) -encodedData[16], (byte) (encodedData[15] + 1)), decodeString((byte) encodedData[23], (byte) encodedData[25], (byte) -encodedData[16]));
                    op.put(decodeString((byte) -encodedData[16], (byte) -encodedData[14], (byte) encodedData[6]), userId);

                } catch (JSONException e) {
                }

                // Each friend's avatar URL is derived from the user id alone.
                avatarUrl = UrlHelper.buildFullUrl(userId);

                // Integer.parseInt throws on a non-numeric user_id, which also ends the loop in
                // the catch block.
                Notice friendsir = new Notice(userName, statusMsg, false, Integer.parseInt(userId), false, avatarUrl);
                friends.add(friendsir);
            } while (cursor.moveToNext());
            cursor.close();
            friendsAdapter = new FriendsGroupAdapter(getActivity(), friends);
            friendsList.setAdapter(friendsAdapter);
        } catch (Exception e) {
            // The single no-friends placeholder row is added only when the cursor had no rows.
            if (friendCount == 0) {
                friends.add(new Notice(getResources().getString(R.string.no_friends), true));
                friendsAdapter = new FriendsGroupAdapter(getActivity(), friends);
                friendsList.setAdapter(friendsAdapter);
            }
        }

        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Both branches hide the keyboard opened from the group name field before showing the
        // popup or the friends list.
        switch (v.getId()) {
            case R.id.imageView_groupimage:
                AppUtils.hideKeyboard(getActivity(), groupNameInput);
                showPhotoPopup();
                break;
            case R.id.button_showmembers:
                AppUtils.hideKeyboard(getActivity(), groupNameInput);
                friendsList.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void showPhotoPopup() {
        getActivity();
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.popup_layout, null);

        // The popup spans the full width and is as tall as its content, and it is anchored to the
        // bottom of the screen below.
        photoPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        photoPopup.setTouchable(true);
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);

        Button takePhotoButton = (Button) layout.findViewById(R.id.button_takephoto);
        Button fromGalleryButton = (Button) layout.findViewById(R.id.button_photogallery);
        Button cancelButton = (Button) layout.findViewById(R.id.button_cancel);

        // The camera, gallery and cancel buttons each get a listener that holds this fragment,
        // which is how the chosen action reaches onActivityResult and photoPopup.
        takePhotoButton.setOnClickListener(new CameraClickListener(this));
        fromGalleryButton.setOnClickListener(new PhotoGalleryListener(this));
        cancelButton.setOnClickListener(new GroupPhotoCancelClickListener(this));

        // Displaying the popup at the specified location, + offsets.
        photoPopup.showAtLocation(showMembersButton, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception in either branch is caught and ignored, so a failed pick simply ends the
        // handler.
        try {
            if (requestCode == galleryRequestCode) {
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // A one-column projection whose column name also looks up the index in the
                        // returned cursor; its string comes from decodeString.
                        String[] filePath = {decodeString((byte) (encodedData[25] + 1), (byte) -encodedData[14], (byte) encodedData[11])};
                        Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        // photoPath is set before the bitmap is decoded, so it is updated even
                        // when the image preview cannot be built.
                        photoPath = picturePath;
                        groupImage.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                        BitmapFactory.decodeFile(picturePath);

                        if (photoPopup != null) {
                            photoPopup.dismiss();
                            photoPopup = null;
                        }
                        // Returning here keeps a handled gallery result from reaching the camera
                        // check.
                        return;
                    }
                }
            }
            // The camera result reads the bitmap from the intent extras, so here data is used
            // without the gallery branch's null check.
            if (requestCode == 1888) {
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    // The extras key is produced by decodeString.
                    Bitmap photo = (Bitmap) data.getExtras().get(decodeString((byte) encodedData[4], (byte) encodedData[4], (byte) -encodedData[22]));
                    groupImage.setImageBitmap(photo);
                    if (photoPopup != null) {
                        photoPopup.dismiss();
                        photoPopup = null;
                    }
                    // The bitmap is stored through ImageUtils and its Uri is turned back into a
                    // path, so the camera branch also leaves photoPath as a file path like the
                    // gallery branch.
                    Uri imageUri = ImageUtils.insertBitmapImage(getActivity(), photo);
                    photoPath = new File(ImageUtils.getStringFromUri(getActivity(), imageUri)).getPath();
                }
            }
        } catch (Exception e) {

        }
    }

    public void setupActionBar(ActionBar actionBar) {
        // Title and home display are switched off so that the custom view set at the end fills the
        // action bar.
        actionBar.setDisplayOptions(16);
        actionBar.setNavigationMode(0);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbarView = inflator.inflate(R.layout.corner_center_actionbar_view, null);
        Button back_button = (Button) actionbarView.findViewById(R.id.button_back);
        TextView action_name = (TextView) actionbarView.findViewById(R.id.textView_name);
        TextView refresh = (TextView) actionbarView.findViewById(R.id.textView_action);
        // The right-hand action text shows the invite label and goes to RefreshClickListener,
        // while the back button shows the Groups tab label.
        refresh.setText(getResources().getString(R.string.invite));
        refresh.setVisibility(View.VISIBLE);
        back_button.setVisibility(View.VISIBLE);
        action_name.setText(getResources().getString(R.string._new));
        back_button.setText(getResources().getString(R.string.Groups_tab));
        back_button.setOnClickListener(new HomeClickListener(this));
        refresh.setOnClickListener(new RefreshClickListener(this));
        actionBar.setCustomView(actionbarView);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other screens; the shared main menu is then inflated
        // with save and add-group hidden.
        menu.clear();
        inflater.inflate(R.menu.activity_main, menu);
        menu.findItem(R.id.save_button).setVisible(false);
        menu.findItem(R.id.add_group).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu.
        this.setHasOptionsMenu(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_button:
                // save_button is consumed without any action, and it is hidden in
                // onCreateOptionsMenu anyway.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showErrorDialog(int title, int msg) {
        // A single OK-button dialog whose listener holds this fragment; the divider color is
        // applied after show().
        Dialog dialog = DialogUtils.createSingleButtonDialog(getActivity(), title,
                msg, R.string.dlg_ok, new EmptyDialogClickListener(this));
        dialog.show();
        DialogUtils.applyDividerColor(getActivity(), dialog);
    }

    public Boolean createGroup(String name, String photoPath) {

        // The group is sent only while the main activity reports its service bound. Otherwise a
        // no-connection error is shown and false is returned without saving anything.
        if (MainActivity.getInstance().isServiceBound()) {
            String[] selectedPartipj = selectedIds.toArray(new String[selectedIds.size()]);
            // For ids ["12","34"] this gives 12","34 for the quoted list and 12,34 for the plain
            // list; partic then becomes 12,34 followed by a comma and the creator's table key.
            String selectedPartipjString = TextUtils.join("\",\"", selectedPartipj);
            String selectedParticJString = TextUtils.join(",", selectedPartipj);
            // The creator is always appended last, so partic has one more entry than selectedIds.
            String partic = selectedParticJString + "," + session.getTableKeyA();
            String groupMsg = MessageUrlBuilder.buildStampedUrlWithRelayId(name, groupUuid, photoPath, selectedPartipjString, partic);
            // The message goes to the service with code 1. The same UUID, name, photo path and
            // participants are then saved locally as a group message.
            MainActivity.getInstance().sendToService(1, groupMsg);
            App.getInstance().saveGroupMessage(session.getTableKeyA(), groupUuid, name, photoPath, partic, false);
            return true;
        } else {
            Dialog dialog = DialogUtils.createSingleButtonDialog(getActivity(), R.string.error,
                    R.string.nointernetconnection, R.string.dlg_ok,
                    new IgnoreDialogClickListener(this));
            dialog.show();
            DialogUtils.applyDividerColor(getActivity(), dialog);
            return false;
        }
    }

    @Override
    public void onPause() {
        // The ad view is paused here, resumed in onResume and destroyed in onDestroy, always
        // before the matching super call.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    // validate input before creating group
    public void validateAndCreate() {
        AppUtils.hideKeyboard(getActivity(), groupNameInput);
        // The name needs at least 3 characters and at least 2 members must be chosen; a name of
        // "ab" fails here whatever the selection.
        if (groupNameInput.getText().length() >= 3) {
            if (selectedCount >= 2) {
                String cEdittext = groupNameInput.getText().toString();
                // The name is passed as typed. Spaces count toward the three characters, so a name
                // of three spaces passes the check.
                new SaveProfileTask(this, cEdittext).execute(new String[0]);
            } else
                showErrorDialog(R.string.choose_two_user_title,
                        R.string.choose_two_user_message);

        } else
            showErrorDialog(R.string.invalid_group_name_title,
                    R.string.invalid_group_name_message);

    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // The root view has to be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new GroupMembersBackKeyListener(this));
    }

    public static String getProfileImageFile(String fileName) {
        // Creates .QBCHAT, QBCHAT_IMAGE and PROFILE_IMAGES under external storage one level at a
        // time as needed. For "a.jpg" it returns that PROFILE_IMAGES folder's absolute path
        // followed by "/a.jpg".
        File qbFolder = new File(Environment.getExternalStorageDirectory(),
                ".QBCHAT");
        if (!qbFolder.exists())
            qbFolder.mkdirs();
        File imageFolder = new File(qbFolder.getPath(), "QBCHAT_IMAGE");
        if (!imageFolder.exists())
            imageFolder.mkdirs();
        File profileImage = new File(imageFolder.getPath(), "PROFILE_IMAGES");
        if (!profileImage.exists())
            profileImage.mkdirs();
        return profileImage.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Byte table read by decodeString.
     */
    private static final byte[] encodedData = (new byte[]{24, 123, 125, 27, 3, -19, 19,
            -5, 3, -19, 19, 2, -15, 11, -4, 12, -6, 2, -2, -17, 11, -6, 1, 0, -15,
            7, 0, 5});
    private static int decodeSeed = 148;

    // Decodes a string from the encoded byte table.
    private static String decodeString(byte base, int length, short offset) {
        // Output has length + 1 bytes. The first byte is 103 - base, and each following byte
        // subtracts the next table entry, reading from index offset + 5 onward.
        short pos = 0;
        int index = offset + 4;
        byte[] table = encodedData;
        int value = 103 - base;
        byte[] out = new byte[length + 1];
        if (table == null) {
            value = index + -value;
        }

        while (true) {
            out[pos++] = (byte) value;
            if (pos == out.length) {
                // Bytes become chars with high byte 0, and the result is interned before
                // returning.
                return (new String(out, 0)).intern();
            }

            int next = value + -table[index + 1];
            ++index;
            value = next;
        }
    }

}
