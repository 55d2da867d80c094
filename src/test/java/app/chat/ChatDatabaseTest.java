package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {
    private final ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication());

    private static String read(Cursor cursor, String column) {
        assertTrue(cursor.moveToFirst());
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void friendRoundTrip() {
        db.insertUserRecord(42, "Ann", "30", "NO", "f", "hi", "", "", "", "", "", "", "", "555", "", "1", "", "", "0", "", "", "");
        assertEquals("Ann", read(db.getUserById(42), "user_name"));
        db.updateUserLocation("Ann B", "busy", 42, "1.5", "2.5");
        assertEquals("busy", read(db.findContact("42"), "status_msg"));
        assertEquals(1, count(db.queryByPhone("555")));
        db.removeUser(42);
        assertEquals(0, count(db.getUserById(42)));
        // a sender who is not a friend (any more) has no online setting
        assertEquals("", db.getShowMeOnline(42));
    }

    @Test
    public void messageRoundTrip() {
        String table = ChatConstants.chatTable("7");
        db.ensureUserTable(table);
        db.insertMessageIntoTable("7", "m1", "me", "7", "hello", ChatConstants.textMessageKey, ChatConstants.sentStatus, "",
                table, "2026-01-01 10:00:00", "", "", "", "", "");
        db.ensureUserTable(table);
        assertEquals("hello", read(db.getMessage(table, "m1"), "content_value"));
        db.updateMessageText(7, "bye", "m1", ChatConstants.deliveredStatus);
        db.setSendState("7", "m1", ChatConstants.failedStatus);
        Cursor row = db.getMessage(table, "m1");
        assertEquals("bye", read(row, "content_value"));
        assertEquals(ChatConstants.failedStatus, read(db.getMessage(table, "m1"), "isfailed"));
        assertEquals(ChatConstants.deliveredStatus, read(db.getMessage(table, "m1"), "isdelivered"));
    }

    @Test
    public void groupRoundTrip() {
        db.insertGroupRecord("Team", "jid", "g-1", "7", "Ann", "7,8", "0");
        assertEquals("Team", read(db.findGroupByTitle("g-1"), "groupname"));
        assertEquals(1, count(db.queryInvitation("g-1", "0")));
        assertTrue(db.ensureConversation("g-1", true));
        db.insertGroupMessage("m2", "8", "hey", "g-1", "2026-01-01 10:00:00", "Bob", "false", ChatConstants.groupChatMessageKey,
                "", "", "", "", "", "g-1", ChatConstants.groupDefaultKey);
        assertTrue(db.ensureConversation("g-1", true));
        assertEquals(1, db.countMessages("g-1", ChatConstants.groupDefaultKey));
        db.markRead("g-1");
        assertEquals(0, db.countMessages("g-1", ChatConstants.groupDefaultKey));
        db.updateMessageStatus("g-1", "m2", ChatConstants.failedStatus);
        assertEquals(ChatConstants.failedStatus, read(db.getMessage(ChatConstants.tableName("g1"), "m2"), "isfailed"));
        db.insertGroupUserName("g-1", "8", "Bob", "");
        assertEquals(1, count(db.queryGroupMembers("g-1")));
        db.deleteGroupMembers("g-1");
        assertEquals(0, count(db.queryGroupMembers("g-1")));
    }

    @Test
    public void memberOfTwoGroupsKeepsBothRows() {
        db.insertGroupUserName("g-1", "8", "Bob", "");
        db.insertGroupUserName("g-2", "8", "Bob", "");
        assertEquals(1, count(db.queryGroupMembers("g-2")));
        db.deleteGroupMembers("g-1");
        assertEquals(1, count(db.queryGroupMembers("g-2")));
    }
}
