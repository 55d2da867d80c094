package com.welvebex.welvebex.activities;

import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.frameWithText;
import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.payload;
import static com.welvebex.welvebex.activities.OneToOneChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatGroup;
import app.chat.ChatDateUtils;
import app.chat.FriendsContactFragment;
import app.chat.ListEntry;
import app.chat.MessageUrlBuilder;
import app.chat.TextReceiverRow;
import app.chat.TextRow;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatWire;

/** The one-to-one screen's message actions, presence, popup sends, paging and clear chat. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneMessageActionsTest {

  final OneToOneChatActivityTest chat = new OneToOneChatActivityTest();
  OneToOneChatActivity screen;
  ChatDatabase db;

  @Before
  public void start() throws Exception {
    chat.start();
    screen = chat.screen;
    db = ChatDatabase.getInstance(screen);
  }

  @After
  public void stop() throws Exception {
    chat.stop();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  TextRow send(String text) {
    screen.messageInput.setText(text);
    screen.sendButton.performClick();
    idle();
    return (TextRow) OneToOneChatActivity.chatAdapter.getItem(OneToOneChatActivity.chatAdapter.getCount() - 1);
  }

  /** Long-presses the row, then taps the action in the action mode it opens. */
  void act(ListEntry row, int action) {
    ListView list = (ListView) screen.findViewById(R.id.messagesContainer);
    int position = OneToOneChatActivity.chatAdapter.getPosition(row) + list.getHeaderViewsCount();
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    idle();
    assertTrue(screen.actionMode.getMenu().performIdentifierAction(action, 0));
    idle();
  }

  static JSONArray frameOfType(OneToOneChatActivityTest.Peer peer, String type) throws Exception {
    JSONArray frame;
    do {
      frame = peer.next();
      assertNotNull(frame);
    } while (!payload(frame).getString(0).startsWith(type + "__"));
    return payload(frame);
  }

  String stored(String messageId) {
    Cursor c = db.getMessageById(ChatConstants.userKey("2"), messageId);
    assertTrue(c.moveToFirst());
    String content = c.getString(c.getColumnIndex("content_value"));
    c.close();
    return content;
  }

  @Test
  public void aSelectedTextIsResentCopiedEditedAndDeleted() throws Exception {
    // written offline: kept in the resend table, sent on resend
    ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    TextRow row = send("hello bob");
    Field field = ChatDatabase.class.getDeclaredField("db");
    field.setAccessible(true);
    Cursor c = ((SQLiteDatabase) field.get(db)).rawQuery("select * from RESEND_MESSAGE_HISTORY where message_id=?",
        new String[] {row.getMessageId()});
    assertTrue(c.moveToFirst());
    c.close();
    shadowOf(cm).setActiveNetworkInfo(online);
    act(row, R.id.menu_resend);
    assertEquals(row.getMessageId(), frameWithText(chat.bob, "hello bob").getString(0).split("__")[1]);

    act(row, R.id.menu_copy);
    assertEquals("hello bob", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
        .getPrimaryClip().getItemAt(0).getText().toString());
    assertNull(screen.actionMode);

    act(row, R.id.menu_edit);
    assertEquals("hello bob", screen.messageInput.getText().toString());
    send("hello again");
    assertEquals(ChatWire.TYPE_EDIT, frameWithText(chat.bob, "hello again").getString(0).split("__")[0]);
    assertEquals("hello again", row.getText());

    act(row, R.id.menu_delete);
    String[] header = frameOfType(chat.bob, ChatWire.TYPE_DELETE).getString(0).split("__");
    assertEquals(row.getMessageId(), header[1]);
    assertEquals(ChatWire.TARGET_ONE_TO_ONE, header[3]);
    assertEquals(" ", stored(row.getMessageId()));
    assertEquals(" ", row.getText());
  }

  @Test
  public void typingGoesOutThePartnersTypingShowsAndTheirTextShowsAndGetsAReceipt() throws Exception {
    screen.messageInput.setText("h");
    idle();
    frameOfType(chat.bob, ChatWire.TYPE_TYPING_ON);
    chat.bob.socket.send(MessageUrlBuilder.buildStampedUrlTyped("1"));
    TextView status = (TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.ftextView_friendstatus);
    waitFor(() -> status.getVisibility() == View.VISIBLE
        && screen.getString(R.string.key_typing).equals(status.getText().toString()));

    chat.bob.socket.send(MessageUrlBuilder.buildEncodedUrlWithAuth("b9", ChatDateUtils.currentDateTime(), "read me", "1"));
    JSONArray[] receipt = {null};
    waitFor(() -> {
      String f = chat.bob.frames.poll();
      if (f != null && ChatWire.FRAME_RECEIPT.equals(new JSONArray(f).get(0)))
        receipt[0] = new JSONArray(f);
      return receipt[0] != null;
    });
    assertEquals("b9", receipt[0].get(1));
    TextReceiverRow row = (TextReceiverRow) OneToOneChatActivity.chatAdapter
        .getItem(OneToOneChatActivity.chatAdapter.getCount() - 1);
    assertEquals("read me", row.getMessageText());
    act(row, R.id.menu_delete);
    assertEquals(" ", stored("b9"));
  }

  @Test
  public void aForwardedTextGoesToTheFriendChosenInThePicker() throws Exception {
    OneToOneChatActivityTest.Peer carol = new OneToOneChatActivityTest.Peer(chat.uri, "3");
    db.insertFriend(3, "Carol", "", "", "", "", "", "", "", "", "", "", "", "556", "", "1", "", "", "0", "", "", "");
    db.ensureUserTable(ChatConstants.userKey("3"));
    act(send("pass it on"), R.id.menu_forward);
    Intent toMain = shadowOf(screen).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
    // the friends list that MainActivity's chat tab shows with these extras
    FriendsContactFragment picker = new FriendsContactFragment();
    picker.setArguments(toMain.getExtras());
    ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class);
    host.get().setTheme(R.style.Theme_Sherlock);
    host.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
    host.get().getSupportFragmentManager().executePendingTransactions();
    idle();
    ListView friends = (ListView) picker.getView().findViewById(R.id.listview);
    int carolAt = -1;
    for (int i = 0; i < friends.getAdapter().getCount(); i++)
      if ("3".equals(((ChatGroup) friends.getAdapter().getItem(i)).getDialogId()))
        carolAt = i;
    friends.performItemClick(null, carolAt, carolAt);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    OneToOneChatActivityTest.open(shadowOf(host.get()).getNextStartedActivity());
    frameWithText(carol, "pass it on");
  }

  @Test
  public void thePopupSendsAQuickMessageWhoseReceiptMarksItAndASoundEffect() throws Exception {
    screen.smileyButton.performClick();
    idle();
    ViewPager pager = (ViewPager) screen.attachPopup.getContentView().findViewById(R.id.emojis_pager);
    GridView quick = (GridView) ((View) pager.getAdapter().instantiateItem(pager, 4)).findViewById(R.id.Emoji_GridView);
    quick.getAdapter().getView(1, null, quick).findViewById(R.id.thumb).performClick();
    idle();
    String id = frameWithText(chat.bob, "thankyou").getString(0).split("__")[1];
    ListEntry row = OneToOneChatActivity.chatAdapter.getItem(OneToOneChatActivity.chatAdapter.getCount() - 1);
    Field status = row.getClass().getDeclaredField("status");
    status.setAccessible(true);
    chat.bob.socket.send(MessageUrlBuilder.buildDatedUrl("1", id));
    waitFor(() -> ChatConstants.deliveredState.equals(status.get(row)));

    screen.attachPopup.getContentView().findViewById(R.id.button__sound).performClick();
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialogs)).performItemClick(null, 1, 1);
    idle();
    assertEquals(ChatConstants.soundEffectKey, frameWithText(chat.bob, "cat.mp3").getString(0).split("__")[0]);
  }

  @Test
  public void loadMorePagesInTheOlderMessagesAndClearChatEmptiesListAndTable() throws Exception {
    db.deleteMessages(ChatConstants.userKey("2"), false);
    for (int i = 0; i < 15; i++)
      db.insertMessageIntoTable("2", "h" + i, "1", "2", "old " + i, ChatConstants.textMessageKey,
          ChatConstants.outgoingType, OneToOneChatActivity.FLAG_CLEAR, ChatConstants.userKey("2"),
          ChatDateUtils.currentDateTime(), null, ChatConstants.pendingStateKey, OneToOneChatActivity.FLAG_CLEAR,
          OneToOneChatActivity.FLAG_CLEAR, OneToOneChatActivity.FLAG_CLEAR);
    screen = OneToOneChatActivityTest.open(new Intent(screen, OneToOneChatActivity.class).putExtra("user_id", 2));
    assertEquals(10, OneToOneChatActivity.chatAdapter.getCount());
    ((ViewGroup) screen.loadMoreView).getChildAt(0).performClick();
    idle();
    assertEquals(15, OneToOneChatActivity.chatAdapter.getCount());
    boolean oldest = false;
    for (int i = 0; i < 15; i++)
      oldest |= "old 0".equals(((TextRow) OneToOneChatActivity.chatAdapter.getItem(i)).getText());
    assertTrue(oldest);
    assertEquals(View.GONE, screen.loadMoreView.getVisibility());

    screen.findViewById(R.id.button_deleteconversation).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, OneToOneChatActivity.chatAdapter.getCount());
    Cursor c = db.getMessages(ChatConstants.userKey("2"), false);
    assertEquals(0, c.getCount());
    c.close();
  }
}
