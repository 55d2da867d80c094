package com.welvebex.welvebex.activities;

import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.payload;
import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.chat.BroadcastSender;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatDateUtils;
import app.chat.GroupChatMessageItem;
import app.chat.GroupContactsFragment;
import app.chat.MessageUrlBuilder;
import app.chat.NetworkUtils;
import app.chat.ServerOverride;
import app.chat.UserPrefs;
import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.activities.OneToOneChatActivityTest.Peer;

/** Groups through the stand-in relay: creating, a member's group and messages arriving, members, inviting, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class GroupChatActivityTest {

  final OneToOneChatActivityTest base = new OneToOneChatActivityTest();
  ChatDatabase db;
  Peer carol;
  MainActivity host;

  @Before
  public void start() throws Exception {
    base.start();
    // the service's first requests went to the relay's port, which never answers HTTP; the screens'
    // tasks must not queue behind them
    ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.insertFriend(3, "Carol", "", "", "", "", "", "", "", "", "", "", "", "556", "", "1", "", "", "0", "", "", "");
    carol = new Peer(base.uri, "3");
    new UserPrefs(RuntimeEnvironment.getApplication()).setTableKeyA("1"); // registration stores the id under both keys
  }

  @After
  public void stop() throws Exception {
    if (host != null)
      host.stopPolling();
    MainActivity.fragmentShown = false; // the groups screen stays with this test's main screen
    base.stop();
  }

  /** The main screen (a registered user's profile) on its groups tab; the bound instance stays the setup's. */
  void openGroupsTab() {
    UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
    prefs.setAge(ChatConstants.agePrivate);
    prefs.setCountry("1");
    prefs.setInterests("0");
    Activity bound = MainActivity.instance;
    shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
        new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class));
    host = Robolectric.buildActivity(MainActivity.class).setup().get();
    MainActivity.instance = bound;
    MainActivity.showFragment(new GroupContactsFragment(), false);
  }

  GroupChatActivity openGroup(String id) {
    return Robolectric.buildActivity(GroupChatActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("extra_dialogs_id", id)).setup().get();
  }

  String members(String group) {
    Cursor c = db.getGroupById(group);
    String users = c.moveToFirst() ? c.getString(c.getColumnIndex("groupusers")) : null;
    c.close();
    return users;
  }

  /** The groups tab's add button opens the new-group screen; returns its view. */
  View newGroupScreen() {
    openGroupsTab();
    host.getSupportActionBar().getCustomView().findViewById(R.id.imageButton_action).performClick();
    return MainActivity.currentFragment.getView();
  }

  /** Taps the friend with this id in a screen's friend list (other tests' friends may be there too). */
  static void pick(ListView friends, int user) {
    for (int i = 0; i < friends.getAdapter().getCount(); i++)
      if (((app.chat.Notice) friends.getAdapter().getItem(i)).getLevel() == user)
        friends.performItemClick(null, i, i);
  }

  void invite(View screen, String name) {
    ((EditText) screen.findViewById(R.id.editText_groupname)).setText(name);
    host.getSupportActionBar().getCustomView().findViewById(R.id.textView_action).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A connection change only toggles a screen's progress (its two tasks once called each other without end). */
  static void connectionDrops(android.content.Context screen) {
    BroadcastSender.sendNetworkState(screen, false);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String[] header(JSONArray frame) throws Exception {
    return payload(frame).getString(0).split("__");
  }

  static String decoded(String field) throws Exception {
    return Uri.decode(new String(Base64.decode(field, Base64.DEFAULT), "UTF-8"));
  }

  void assertRefused(int message) {
    assertEquals(host.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    ShadowAlertDialog.reset();
  }

  @Test
  public void newGroupNeedsANameOfThreeAndTwoMembersThenGoesToBoth() throws Exception {
    View screen = newGroupScreen();
    ListView friends = (ListView) screen.findViewById(R.id.listView_friends);
    pick(friends, 2);
    invite(screen, "Team");
    assertRefused(R.string.choose_two_user_message);
    pick(friends, 3);
    invite(screen, "Te");
    assertRefused(R.string.invalid_group_name_message);
    assertNull(base.bob.frames.poll(300, TimeUnit.MILLISECONDS));
    invite(screen, "Team");
    waitFor(() -> !base.bob.frames.isEmpty());
    String[] toBob = header(base.bob.next());
    assertEquals("groupadd", toBob[0]);
    assertEquals("Team", decoded(toBob[4]));
    assertEquals(toBob[3], header(carol.next())[3]);
    assertTrue(members(toBob[3]).contains("1"));
    assertTrue(db.tableExists(toBob[3], true));
    assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount()); // the screen closed
    ListView groups = (ListView) GroupContactsFragment.getInstance().getView().findViewById(R.id.listview);
    waitFor(() -> position(groups, toBob[3]) >= 0);
  }

  /** The gallery: one picture, its file path in whatever column is asked for. */
  public static class Gallery extends android.content.ContentProvider {
    static String path;

    public boolean onCreate() { return true; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] {MediaStore.MediaColumns.DATA});
      c.addRow(new Object[] {path});
      return c;
    }
  }

  @Test
  public void aChosenPhotoIsUploadedFirstAndAFailedUploadCreatesNothing() throws Exception {
    BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    media.createContext("/", x -> {
      uploads.add(new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"));
      x.sendResponseHeaders(200, 1);
      x.getResponseBody().write('x');
      x.close();
    });
    media.start();
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    Gallery.path = photo.getPath();
    Robolectric.setupContentProvider(Gallery.class, "gallery");
    View screen = newGroupScreen();
    System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + media.getAddress().getPort());
    MainActivity.currentFragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
    ListView friends = (ListView) screen.findViewById(R.id.listView_friends);
    pick(friends, 2);
    pick(friends, 3);
    invite(screen, "Team");
    String[] body = {""};
    waitFor(() -> (body[0] += uploads.poll()).contains("name=\"userfile\""));
    media.stop(0);
    // the part carries the picture the resizer wrote
    File resized = new File(android.os.Environment.getExternalStorageDirectory(), ".QBCHAT/QBCHAT_IMAGE/PROFILE_IMAGES")
        .listFiles()[0];
    assertTrue(body[0].contains(new String(java.nio.file.Files.readAllBytes(resized.toPath()), "ISO-8859-1")));
    waitFor(() -> host.getString(R.string.upload_image_fail).equals(ShadowToast.getTextOfLatestToast()));
    assertNull(base.bob.frames.poll(500, TimeUnit.MILLISECONDS));
  }

  @Test
  public void aMembersGroupAndItsMessagesArriveAndShow() throws Exception {
    base.bob.socket.send(MessageUrlBuilder.buildStampedUrlWithRelayId("Friends", "g-b", ChatConstants.defaultImageKey, "1", "2,1,3"));
    waitFor(() -> db.tableExists("g-b", true));
    assertEquals("2,1,3", members("g-b"));
    openGroup("g-b");
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithSender("gm1", ChatDateUtils.currentDateTime(), "hi all", "g-b", "1"));
    base.bob.socket.send(MessageUrlBuilder.buildSoundEffectUrlWithPayload(ChatConstants.stickImageKey, "gm2",
        ChatDateUtils.currentDateTime(), "bunny5", "g-b", "1"));
    waitFor(() -> GroupChatActivity.messageAdapter.getCount() == 2);
    assertEquals("hi all", ((GroupChatMessageItem) GroupChatActivity.messageAdapter.getItem(0)).getText());
    Cursor c = db.getMessages("g-b", true);
    assertEquals(2, c.getCount());
    c.close();
    // Bob leaves: the members stay without him, and the screen tells it
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithStamp("1, 3", "g-b", "Bob", "1"));
    waitFor(() -> GroupChatActivity.messageAdapter.getCount() == 3);
    assertEquals("1, 3", members("g-b"));
  }

  @Test
  public void withNoScreenBoundTheServiceStoresTheGroupAndItsMessages() throws Exception {
    ((MainActivity) MainActivity.instance).serviceMessenger.send(android.os.Message.obtain(null, 2)); // unregisters
    shadowOf(Looper.getMainLooper()).idle();
    base.bob.socket.send(MessageUrlBuilder.buildStampedUrlWithRelayId("Quiet", "g-s", ChatConstants.defaultImageKey, "1", "2,1"));
    waitFor(() -> "2,1".equals(members("g-s")));
    base.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithSender("sm1", ChatDateUtils.currentDateTime(), "later", "g-s", "1"));
    waitFor(() -> {
      Cursor c = db.getMessages("g-s", true);
      boolean stored = c.moveToFirst() && "later".equals(c.getString(c.getColumnIndex("content_value")));
      c.close();
      return stored;
    });
  }

  @Test
  public void theMembersScreenListsTheOtherMembers() throws Exception {
    db.insertGroup("Crew", "", "g-m", "2", "Bob", "2,1,3", "1");
    db.ensureConversation("g-m", true);
    GroupChatActivity group = openGroup("g-m");
    waitFor(() -> group.attachments.size() == 2);
    assertEquals("Crew (3)", group.groupNameView.getText().toString()); // the user counts too
    group.groupNameView.performClick();
    GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class,
        shadowOf(group).getNextStartedActivity()).setup().get();
    connectionDrops(members);
    ListView list = (ListView) members.findViewById(R.id.listView_friends);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals(5, ((app.chat.Notice) list.getAdapter().getItem(0)).getLevel()
        + ((app.chat.Notice) list.getAdapter().getItem(1)).getLevel());
  }

  @Test
  public void aGroupMissingFromTheLoadedGroupsListStillOpens() throws Exception {
    db.insertGroup("Club", "", "g-l", "2", "Bob", "2,1", "1");
    db.ensureConversation("g-l", true);
    openGroupsTab();
    ListView list = (ListView) GroupContactsFragment.getInstance().getView().findViewById(R.id.listview);
    waitFor(() -> position(list, "g-l") >= 0);
    db.insertGroup("Crew", "", "g-n", "2", "Bob", "2,1,3", "1");
    db.ensureConversation("g-n", true);
    GroupChatActivity group = openGroup("g-n");
    assertTrue(((ListView) group.findViewById(R.id.messagesContainer)).getAdapter() != null);
  }

  @Test
  public void invitingAFriendTellsThemAndUpdatesTheMembers() throws Exception {
    db.insertGroup("Crew", "", "g-c", "1", "Me", "1,2", "1");
    db.ensureConversation("g-c", true);
    GroupChatActivity group = openGroup("g-c");
    group.findViewById(R.id.button_invite_user).performClick();
    InviteGroupMembersActivity invite = Robolectric.buildActivity(InviteGroupMembersActivity.class,
        shadowOf(group).getNextStartedActivity()).setup().get();
    connectionDrops(invite);
    pick((ListView) invite.findViewById(R.id.listView_friends), 3);
    invite.getSupportActionBar().getCustomView().findViewById(R.id.textView_action).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    JSONArray toCarol = payload(carol.next());
    assertEquals("groupinv", toCarol.getString(0).split("__")[0]);
    assertEquals("1,2,3", toCarol.getString(1));
    assertTrue(invite.isFinishing());
    // the inviter is among the frame's recipients: its own copy updates the member list
    waitFor(() -> "1,2,3".equals(members("g-c")));
    // invited by Bob into a group this user is not in yet: it is stored
    base.bob.socket.send(MessageUrlBuilder.buildStampedUrlWithRelay("2,1", "Choir", "g-i", "1", "2,1"));
    waitFor(() -> "2,1".equals(members("g-i")));
    assertTrue(db.tableExists("g-i", true));
  }

  static int position(ListView list, String group) {
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      if (group.equals(((app.chat.ListItem) list.getAdapter().getItem(i)).getDialogId()))
        return i;
    return -1;
  }

  static void confirm() {
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void leavingOrDecliningAGroupDropsIt() throws Exception {
    for (String id : new String[] {"g-d", "g-e"}) {
      db.insertGroup("Club", "", id, "2", "Bob", "2,1,3", "1");
      db.ensureConversation(id, true);
    }
    openGroupsTab();
    ListView list = (ListView) GroupContactsFragment.getInstance().getView().findViewById(R.id.listview);
    // from the groups list (swipe, delete), then from the group's own screen
    IndexorSwipeListView.getMenuItemClickListener((IndexorSwipeListView) list).onMenuItemClick(position(list, "g-d"), null, 0);
    confirm();
    GroupChatActivity group = openGroup("g-e");
    assertTrue(position(list, "g-e") >= 0);
    group.findViewById(R.id.button_leave_group).performClick();
    confirm();
    assertTrue(group.isFinishing());
    for (String id : new String[] {"g-d", "g-e"}) {
      for (Peer other : new Peer[] {base.bob, carol}) {
        String[] h = header(other.next());
        assertEquals("groupdel", h[0]);
        assertEquals(id, h[3]);
      }
      assertNull(members(id));
      assertTrue(!db.tableExists(id, true));
      assertEquals(-1, position(list, id));
    }
    // an invitation, declined from the list
    base.bob.socket.send(MessageUrlBuilder.buildStampedUrlWithRelayId("Band", "g-f", ChatConstants.defaultImageKey, "1", "2,1"));
    waitFor(() -> position(list, "g-f") >= 0);
    list.performItemClick(null, position(list, "g-f"), 0);
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_one_year).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(members("g-f"));
    assertEquals(-1, position(list, "g-f"));
  }

  /** The search button reads a number as the keyboard's search does: no leading zero, the user's country code in front. */
  @Test
  public void theSearchButtonSearchesANumberAsTheKeyboardDoes() throws Exception {
    openGroupsTab();
    View screen = GroupContactsFragment.getInstance().getView();
    ((EditText) screen.findViewById(R.id.search_edit_id)).setText("01701234567");
    screen.findViewById(R.id.button_search).performClick();
    Field query = GroupContactsFragment.class.getDeclaredField("searchQuery");
    query.setAccessible(true);
    String code = NetworkUtils.getCountryCode(new UserPrefs(RuntimeEnvironment.getApplication()).getPhoneNumber());
    assertEquals(code + "1701234567", query.get(GroupContactsFragment.getInstance()));
  }
}
