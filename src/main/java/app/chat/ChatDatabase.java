/*
 * Stores the chat app's local data in one SQLite file, DATAREADER.db, which the nested
 * DatabaseOpenHelper opens at schema version 3. Fixed tables hold friends, groups and their
 * members, badges, per-friend sounds and backgrounds, broadcast flags and album images. Each
 * conversation also gets its own message table, created at run time. One-to-one tables are
 * addressed by their full name or by a friend id passed through ChatConstants.userKey. Group
 * tables are addressed by a raw group id, which is stripped of hyphens and passed through
 * ChatConstants.groupKey. Most message methods first ask tableExists and do nothing when the table
 * is absent, most write methods catch and discard exceptions, and query methods return open
 * Cursors that the caller must close.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvebex.welvebex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object owns a single writable SQLiteDatabase for its whole lifetime, and no method here
 * closes it. A Cursor returned by a query method therefore stays usable until the caller closes
 * it.
 */
public class ChatDatabase {
    /**
     * decodeString reads this table in two ways. Call sites pick entries from it as starting
     * arguments, and decodeString uses its entries as step differences. Changing any entry changes
     * the names decodeString yields, and those names must still match the columns of tables
     * already on disk.
     */
    private static final byte[] keyBytes = new byte[] {
            60, 47, 105, 36, -10, 5, -3, 1, 7, -2, -11, -1, 17, -1, 8, -14, 0, 18, -6, 2, 6, -10, 5, -14, 12, 5,
            11, -19, 11, -11, -1, 17, -1, -15, 7, 0, 5
    };
    /**
     * Never modified in the class. Call sites only mask it with 15 or 52 to form decodeString
     * arguments.
     */
    private static int keyMask = 249;
    /**
     * The shared object that getInstance hands out. It is created on the first call and then kept
     * in this static field.
     */
    private static ChatDatabase instance = null;

    private AtomicInteger autoId;
    /**
     * Opened once in the constructor through helper. Every method of the outer class runs its SQL
     * on this connection.
     */
    private SQLiteDatabase db;
    private DatabaseOpenHelper helper;
    public final String tag;
    // For the resource texts of getLastMessageSummary.
    private final Context context;

    /**
     * The Context passed here is the one later used for resource strings. With getInstance, that
     * is the Context of the first call.
     */
    public ChatDatabase(Context context) {
        this.tag = DatabaseOpenHelper.class.getSimpleName();
        this.context = context;
        this.autoId = new AtomicInteger();
        this.helper = new DatabaseOpenHelper(context);
        // getWritableDatabase runs onCreate for a new file, or onUpgrade for a file older than
        // version 3, before it returns. The first construction can therefore block on schema work
        // on the calling thread.
        this.db = this.helper.getWritableDatabase();
        this.db.setLockingEnabled(false);
        this.db.execSQL("PRAGMA read_uncommitted = true;");
    }

    /**
     * Creates the object on the first call only. Later calls return the same object and ignore
     * their Context argument.
     */
    public static ChatDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new ChatDatabase(context);
        }
        return instance;
    }

    /**
     * Builds a one-to-one message table under exactly the given name, with no key mapping. Any
     * existing table of that name is dropped first, together with its rows. ensureUserTable and
     * ensureConversation call this only after tableExists reports that no such table exists. A
     * null name or any other failure is swallowed by the catch.
     */
    public void createMessageTable(String name) {
        try {
            // Dropping first means a second call for the same name empties the conversation
            // instead of failing on "table already exists".
            this.db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(name));
            // The second column's name is built by decodeString at run time.
            // insertMessageIntoTable builds its column name with the same three arguments, which
            // keeps the insert in step with this schema.
            String command = "create table " + quoteIdentifier(name) + "(message_unique_id integer primary key autoincrement, " + decodeString((byte) keyBytes[0], (byte) (keyMask & 15), (byte) keyBytes[16]) + " text,sender_id text,receiver_id text,content_value text,content_type_id text,isdelivered text,unread_message text,custom_message_id text,message_date_time text,isfailed text,issent text,isdeleted text,isedited text)";
            this.db.execSQL(command);
        } catch (Exception e) {
        }
    }

    /**
     * Expects a raw group id. It strips hyphens and maps the result through
     * ChatConstants.groupKey, which is the same derivation tableExists uses when isGroup is true,
     * so later group calls find this table.
     */
    public void createGroupMessageTable(String name) {
        try {
            String tableName = ChatConstants.groupKey(name.replaceAll("-", ""));
            this.db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(tableName));
            // Compared with the one-to-one table, this schema adds sender_name,
            // isgroupleave_message and groupdialog_id and has no receiver_id or isdelivered.
            // insertMessage fills these same fourteen columns, and its decodeString arguments
            // match the ones used here.
            String command = "create table " + quoteIdentifier(tableName) + "(message_unique_id integer primary key autoincrement, " + decodeString((byte) keyBytes[0], (byte) (keyMask & 15), (byte) keyBytes[16]) + " text,sender_id text,content_value text,sender_name text,message_date_time text,isgroupleave_message text,content_type_id text,issent text,isdeleted text,isedited text,isfailed text,custom_message_id text,unread_message text,groupdialog_id text)";
            this.db.execSQL(command);
        } catch (Exception e) {
        }
    }

    /**
     * Removes a group's table entirely, structure and rows. The argument goes through the same
     * hyphen stripping and groupKey mapping, so a one-to-one table name passed here is mapped as
     * well and does not name its own table.
     */
    public void dropMessageTable(String name) {
        try {
            String command = "DROP TABLE IF EXISTS " + quoteIdentifier(ChatConstants.groupKey(name.replaceAll("-", "")));
            this.db.execSQL(command);
        } catch (Exception e) {
        }
    }

    /**
     * Compares the name exactly as given against tbl_name in sqlite_master, using a bound
     * parameter. With isGroup true the raw id is mapped first; for example "ab-cd" is looked up as
     * groupKey("abcd"). Any exception yields false, including the one that a null name causes.
     */
    public boolean tableExists(String name, boolean isGroup) {
        try {
            if (isGroup) {
                name = ChatConstants.groupKey(name.replaceAll("-", ""));
            }
            Cursor cursor = this.db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{name});
            if (cursor != null) {
                // DISTINCT collapses duplicate names; only whether at least one row came back
                // matters.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Because GROUP_USER_NAME is keyed by group and user, a member of several groups yields
     * several rows here, in no guaranteed order.
     */
    public Cursor getGroupUserName(String memberId) {
        return this.db.rawQuery("select * from GROUP_USER_NAME where user_id=?", new String[]{memberId});
    }

    /**
     * SQLiteDatabase.insert reports a constraint conflict by returning -1 rather than throwing.
     * That result is dropped, so the caller cannot tell whether a row was written.
     */
    public void insertGroupUserName(String groupId, String memberId, String memberName, String memberStatus) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupdialog_id", groupId);
            cv.put("user_id", memberId);
            cv.put("user_name", memberName);
            cv.put("status_msg", memberStatus);
            // GROUP_USER_NAME is keyed by group and user, so a member has one row per group.
            // Inserting the same member for the same group again fails, and the first row stays.
            this.db.insert("GROUP_USER_NAME", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * The counter value goes into a column whose name decodeString builds. deleteBadgeCounter and
     * getBadgeCounterById look rows up by _id, which is this table's primary key, so ids repeat
     * only as far as that key allows. The -1 that insert returns on failure is not checked.
     */
    public void insertBadgeCounter(String unreadBadgeCounter, String BadgeType) {
        try {
            ContentValues args = new ContentValues();
            args.put(decodeString((byte) (keyBytes[1] - 1), (byte) keyBytes[11], (byte) keyBytes[8]), unreadBadgeCounter);
            args.put("badge_type", BadgeType);
            this.db.insert("GLOBLE_BADGECOUNTER", null, args);
        } catch (Exception e) {
        }
    }

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    public void deleteBadgeCounter(String badgeid) {
        try {
            this.db.execSQL("delete from GLOBLE_BADGECOUNTER where _id=?", new Object[]{badgeid});
        } catch (Exception e) {
        }
    }

    /**
     * The caller must close the returned Cursor. It is empty when no row has this _id.
     */
    public Cursor getBadgeCounterById(String badgeid) {
        return this.db.rawQuery("select * from GLOBLE_BADGECOUNTER where _id=?", new String[]{badgeid});
    }

    /**
     * All badges sharing one badge_type, in no defined order.
     */
    public Cursor getBadgeCountersByType(String name) {
        return this.db.rawQuery("select * from GLOBLE_BADGECOUNTER where badge_type=?", new String[]{name});
    }

    public Cursor getAllBadgeCounters() {
        return this.db.rawQuery("select * from GLOBLE_BADGECOUNTER", null);
    }

    /**
     * select * copies every column by position, so the source table must have as many columns as
     * RESEND_MESSAGE_HISTORY, as the one-to-one tables built by createMessageTable do. A group
     * table has one more column and the statement throws. message_unique_id is copied too, so
     * copying the same row twice conflicts on the history table's primary key. Either failure is
     * hidden by the catch.
     */
    public void copyMessageToResend(String tableName, String where) {
        try {
            this.db.execSQL("insert into RESEND_MESSAGE_HISTORY select * from " + quoteIdentifier(tableName) + " where message_id=?", new Object[]{where});
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first matching user_name, or "" when no row matches or the query throws. The
     * inner finally closes the cursor on both the found and the not-found paths. A row whose
     * user_name is NULL returns null instead of "".
     */
    public String getFriendName(String friendId) {
        try {
            String command = "select user_name  from FRIENDS where user_id = ?";
            Cursor cursor = this.db.rawQuery(command, new String[]{friendId});
            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    return cursor.getString(cursor.getColumnIndex("user_name"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * tableName is a raw group id: it is used for the existence check and then mapped to the group
     * table's name. Besides the two flags, the last argument replaces the stored content_value. A
     * msgId that matches no row updates nothing.
     */
    public void updateMessageFlags(String tableName, String msgId, String isdeleted, String isedited, String messageStatus) {
        try {
            if (tableExists(tableName, true)) {
                tableName = ChatConstants.groupKey(tableName.replaceAll("-", ""));
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(msgId)};
                args.put("isdeleted", isdeleted);
                args.put("isedited", isedited);
                args.put("content_value", messageStatus);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Here tableName is the full one-to-one table name, used unchanged for both the existence
     * check and the update.
     */
    public void updateUnreadMessage(String tableName, String msgID, String unread_message) {
        try {
            if (tableExists(tableName, false)) {
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(msgID)};
                args.put("unread_message", unread_message);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first argument is a friend id. It is mapped through ChatConstants.userKey both for the
     * check and for the update, so it differs from updateUnreadMessage, which takes a full name.
     */
    public void updateMessageContent(String tableName, String msgId, String msgContent, String isedited, String isdeleted) {
        try {
            if (tableExists(ChatConstants.userKey(tableName), false)) {
                tableName = ChatConstants.userKey(tableName);
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(msgId)};
                args.put("isdeleted", isdeleted);
                args.put("isedited", isedited);
                args.put("content_value", msgContent);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * tableName is a raw group id, mapped the same way as in tableExists with isGroup true.
     */
    public void updateGroupMessageFailed(String tableName, String MsgID, String isFailed) {
        try {
            if (tableExists(tableName, true)) {
                tableName = ChatConstants.groupKey(tableName.replaceAll("-", ""));
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(MsgID)};
                args.put("isfailed", isFailed);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores one group message. tableName is the raw group id, and nothing is written unless
     * createGroupMessageTable or ensureConversation has already made that group's table.
     */
    public void insertMessage(String MsgId, String senderId, String content_Value, String tableName, String date_time, String sendername, String isGroupLeaveMessage, String content_Type, String isSent, String is_Deleted, String is_Edited, String isFailed, String customMessageId, String groupDialogId, String unreadMessage) {
        try {
            if (tableExists(tableName, true)) {
                tableName = ChatConstants.groupKey(tableName.replaceAll("-", ""));
                ContentValues cv = new ContentValues();
                cv.put("message_date_time", date_time);
                // MsgId goes into the column whose name decodeString builds with the same
                // arguments as the schema in createGroupMessageTable.
                cv.put(decodeString((byte) keyBytes[0], (byte) (keyMask & 15), (byte) keyBytes[16]), MsgId);
                cv.put("sender_id", senderId);
                cv.put("content_value", content_Value);
                cv.put("sender_name", sendername);
                cv.put("isgroupleave_message", isGroupLeaveMessage);
                cv.put("content_type_id", content_Type);
                cv.put("isdeleted", is_Deleted);
                cv.put("isedited", is_Edited);
                cv.put("issent", isSent);
                cv.put("isfailed", isFailed);
                cv.put("custom_message_id", customMessageId);
                cv.put("groupdialog_id", groupDialogId);
                cv.put("unread_message", unreadMessage);
                // insert returns -1 when the row could not be stored; that value is discarded.
                this.db.insert(tableName, null, cv);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns at most one row, because user_id is FRIENDS_SOUND's primary key.
     */
    public Cursor getFriendsSound(String memberId) {
        return this.db.rawQuery("select * from FRIENDS_SOUND where user_id=?", new String[]{memberId});
    }


    /**
     * Changes only an existing row. When the friend has no FRIENDS_SOUND row nothing happens, so
     * insertSoundPath or insertSoundOnOff must have created one first.
     */
    public void updateSoundPath(String memberId, String memberSoundPath) {
        try {
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(memberId)};
            args.put("sound_path", memberSoundPath);
            this.db.update("FRIENDS_SOUND", args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the friend's whole sound row, covering both the path and the on/off flag.
     */
    public void deleteFriendsSound(String memberId) {
        try {
            this.db.execSQL("delete from FRIENDS_SOUND where user_id=?", new Object[]{memberId});
        } catch (Exception e) {
        }
    }

    /**
     * Like updateSoundPath, this updates nothing until a row exists for the friend.
     */
    public void updateSoundOnOff(String memberId, String soundOnOff) {
        try {
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(memberId)};
            args.put("sound_on_off", soundOnOff);
            this.db.update("FRIENDS_SOUND", args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * user_id is the primary key, so this insert fails once any row exists for the friend,
     * including one made by insertSoundPath. After that, only updateSoundOnOff can change the
     * flag.
     */
    public void insertSoundOnOff(String friendId, String soundOnOff) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", friendId);
            cv.put("sound_on_off", soundOnOff);
            this.db.insert("FRIENDS_SOUND", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * Fails in the same way once the friend has a row, for example from insertSoundOnOff. The path
     * then has to be set through updateSoundPath.
     */
    public void insertSoundPath(String friendId, String soundPath) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", friendId);
            cv.put("sound_path", soundPath);
            this.db.insert("FRIENDS_SOUND", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * friendId is mapped through ChatConstants.userKey both for the existence check and for the
     * update target.
     */
    public void updateMessageDelivered(String friendId, String messageId, String isDelivered) {
        try {
            if (tableExists(ChatConstants.userKey(friendId), false)) {
                String tableName = ChatConstants.userKey(friendId);
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(messageId)};
                args.put("isdelivered", isDelivered);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same mapping as updateMessageDelivered; only isfailed is written.
     */
    public void updateMessageFailed(String friend_id, String messageId, String isfailed) {
        try {
            if (tableExists(ChatConstants.userKey(friend_id), false)) {
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(messageId)};
                args.put("isfailed", isfailed);
                this.db.update(ChatConstants.userKey(friend_id), args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    public Cursor getGroups() {
        return this.db.rawQuery("select * from GROUP_", null);
    }

    /**
     * groupdialog_id is GROUP_'s primary key, so there is at most one row.
     */
    public Cursor getGroupById(String groupId) {
        return this.db.rawQuery("select * from GROUP_ where groupdialog_id =?", new String[]{groupId});
    }

    /**
     * The values are bound as status then id, following the order of the placeholders in the SQL,
     * which is not the method's parameter order.
     */
    public Cursor getGroupByAcceptedStatus(String groupId, String groupacceptedstatus) {
        return this.db.rawQuery("select * from GROUP_ where groupacceptedstatus =? and groupdialog_id=?", new String[]{groupacceptedstatus, groupId});
    }

    /**
     * groupdialog_id is the primary key, so inserting a known group fails and keeps the old row.
     * updateGroupAcceptedStatus and updateGroupUsers change an existing row afterwards.
     */
    public void insertGroup(String groupName, String groupJid, String groupId, String ownerId, String ownerName, String groupMembers, String acceptedstatus) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupname", groupName);
            // The column that receives groupJid is named by decodeString, called here with a
            // literal first argument.
            cv.put(decodeString((short) 54, (byte) keyBytes[17], (byte) keyBytes[20]), groupJid);
            cv.put("groupdialog_id", groupId);
            cv.put("ownerid", ownerId);
            cv.put("ownername", ownerName);
            cv.put("groupusers", groupMembers);
            cv.put("groupacceptedstatus", acceptedstatus);
            this.db.insert("GROUP_", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * Returns every row of the conversation, or null when the table is missing or the query
     * throws, so callers check for null before iterating. With isGroup true the argument is a raw
     * group id; otherwise it is a full table name.
     */
    public Cursor getMessages(String TableName, boolean isGroupMessage) {
        try {
            if (tableExists(TableName, isGroupMessage)) {
                Cursor cursor;
                // Both branches run the same select; only the group branch first converts the raw
                // id into the table name.
                if (isGroupMessage) {
                    TableName = ChatConstants.groupKey(TableName.replaceAll("-", ""));
                    cursor = this.db.rawQuery("select * from " + quoteIdentifier(TableName), null);
                } else {
                    cursor = this.db.rawQuery("select * from " + quoteIdentifier(TableName), null);
                }
                return cursor;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a two-key map, message_date_time and content_value, that summarizes the newest row of
     * a chat. The query reads the table named by messageUserKey, while TableName only decides
     * which name and which isGroup flag tableExists checks.
     */
    public HashMap<String, String> getLastMessageSummary(String TableName, String messageGroupKey, String messageUserKey) {
        HashMap<String, String> lastmessages = new HashMap();
        boolean isGroupTable = false;
        String tableName = messageUserKey;
        // A hyphen marks TableName as a raw group id. For example "a-b" is checked as
        // groupKey("ab") with isGroup true; a name without a hyphen checks messageUserKey as a
        // one-to-one table.
        if (TableName.contains("-")) {
            tableName = TableName;
            isGroupTable = true;
        }
        if (tableExists(tableName, isGroupTable)) {
            // Ordering by the autoincrement key descending with LIMIT 1 picks the most recently
            // inserted row, whatever its message_date_time text says. This method has no catch, so
            // an exception from rawQuery reaches the caller.
            Cursor cursor = this.db.rawQuery("SELECT  * FROM " + quoteIdentifier(messageUserKey) + " ORDER BY MESSAGE_UNIQUE_ID DESC LIMIT 1 ", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // A NULL content_type_id leaves type null, and the first equals call below then
                // throws.
                String type = cursor.getString(cursor.getColumnIndex("content_type_id"));
                String message = cursor.getString(cursor.getColumnIndex("content_value"));
                lastmessages.put("message_date_time", cursor.getString(cursor.getColumnIndex("message_date_time")));
                // Text types keep the stored text. Media types replace it with an emoji from
                // PeopleEmojis.miscEmojis and a localized word. A type that matches none of the
                // branches leaves content_value out of the map, while message_date_time is still
                // set.
                if (type.equals(ChatConstants.textMessageKey) || type.equals(ChatConstants.groupChatMessageKey)) {
                    lastmessages.put("content_value", message);
                } else if (type.equals(ChatConstants.imageMessageKey) || type.equals(ChatConstants.groupImageMessageKey)) {
                    lastmessages.put("content_value", String.valueOf(PeopleEmojis.miscEmojis[1].getText()) + " " + context.getResources().getString(R.string.image));
                } else if (type.equals(ChatConstants.videoMessageKey) || type.equals(ChatConstants.groupVideoMessageKey)) {
                    lastmessages.put("content_value", String.valueOf(PeopleEmojis.miscEmojis[2].getText()) + " " + context.getResources().getString(R.string.video));
                } else if (type.equals(ChatConstants.voiceMessageKey) || type.equals(ChatConstants.groupVoiceMessageKey)) {
                    lastmessages.put("content_value", String.valueOf(PeopleEmojis.miscEmojis[0].getText()) + " " + context.getResources().getString(R.string.voice_memo));
                } else if (type.equals(ChatConstants.stickImageKey) || type.equals(ChatConstants.localImageKey) || type.equals(ChatConstants.localImageBunnyKey)) {
                    lastmessages.put("content_value", context.getResources().getString(R.string.sticker));
                } else if (type.equals(ChatConstants.soundEffectKey)) {
                    lastmessages.put("content_value", String.valueOf(PeopleEmojis.miscEmojis[3].getText()) + " " + context.getResources().getString(R.string.sound));
                } else if (type.equals(ChatConstants.callInfoKey)) {
                    // Call info keeps the stored text and adds an emoji in front of it.
                    lastmessages.put("content_value", String.valueOf(PeopleEmojis.miscEmojis[4].getText()) + " " + message);
                }
                cursor.close();
                return lastmessages;
            }
            // An empty table, like a missing one below, returns both keys set to "".
            lastmessages.put("message_date_time", "");
            lastmessages.put("content_value", "");
            cursor.close();
            return lastmessages;
        }
        lastmessages.put("message_date_time", "");
        lastmessages.put("content_value", "");
        return lastmessages;
    }

    /**
     * TableName is a full one-to-one name, and the method returns null when that table is missing.
     * Nothing here catches an exception from the query.
     */
    public Cursor getMessagesByType(String TableName, String MessageType) {
        if (tableExists(TableName, false)) {
            return this.db.rawQuery("select * from " + quoteIdentifier(TableName) + " where content_type_id =?", new String[]{MessageType});
        }
        return null;
    }

    /**
     * pageNum is the number of newest rows to skip, not a page index; LIMIT pageNum,10 takes the
     * next ten going back in time. The outer query then puts them in ascending order for display.
     * Example: with ids 1 to 25 and pageNum "10", the inner query yields 15 down to 6 and the
     * result is 6 to 15. pageNum is pasted into the SQL text, so a non-numeric value makes
     * rawQuery throw.
     */
    public Cursor getMessagesPage(String TableName, String pageNum) {
        return this.db.rawQuery("select * from (select * from " + quoteIdentifier(TableName) + " ORDER BY MESSAGE_UNIQUE_ID DESC LIMIT " + pageNum + ",10) ORDER BY MESSAGE_UNIQUE_ID ASC ", null);
    }

    /**
     * Takes the same ten-row window as getMessagesPage but has no outer ORDER BY, so the rows are
     * not turned into ascending order.
     */
    public Cursor getRecentMessagesPage(String TableName, String pageNum) {
        return this.db.rawQuery("select * from (select * from " + quoteIdentifier(TableName) + " ORDER BY MESSAGE_UNIQUE_ID DESC LIMIT " + pageNum + ",10) ", null);
    }

    /**
     * TableName is a full one-to-one name. The method returns null when that table is missing, and
     * otherwise a Cursor that may be empty.
     */
    public Cursor getMessageById(String TableName, String MessageId) {
        if (tableExists(TableName, false)) {
            return this.db.rawQuery("select * from " + quoteIdentifier(TableName) + " where message_id=?", new String[]{MessageId});
        }
        return null;
    }

    /**
     * The int friend id is turned into text and mapped through ChatConstants.userKey.
     * content_value and isdelivered are then set together in a single update.
     */
    public void updateMessageContentAndDelivered(int friendId, String messageContent, String messageId, String isDelivered) {
        try {
            if (tableExists(ChatConstants.userKey(String.valueOf(friendId)), false)) {
                String tableName = ChatConstants.userKey(String.valueOf(friendId));
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(messageId)};
                args.put("content_value", messageContent);
                args.put("isdelivered", isDelivered);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the row by message_id in the friend's table and sets only custom_message_id.
     */
    public void updateCustomMessageId(int friendId, String customMessageId, String messageId) {
        try {
            if (tableExists(ChatConstants.userKey(String.valueOf(friendId)), false)) {
                String tableName = ChatConstants.userKey(String.valueOf(friendId));
                ContentValues args = new ContentValues();
                String[] where = new String[]{String.valueOf(messageId)};
                args.put("custom_message_id", customMessageId);
                this.db.update(tableName, args, "message_id = ?", where);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Selects the rows that the friend sent, meaning sender_id equals friendId, and that carry the
     * given unread marker, from the friend's userKey table. Returns null when that table is
     * missing.
     */
    public Cursor getUnreadMessages(String friendId, String unreadMessage) {
        if (tableExists(ChatConstants.userKey(friendId), false) && tableExists(ChatConstants.userKey(friendId), false)) {
            return this.db.rawQuery("select * from " + quoteIdentifier(ChatConstants.userKey(friendId)) + " where sender_id=? and unread_message=?", new String[]{friendId, unreadMessage});
        }
        return null;
    }

    /**
     * Sets the marker on every row whose sender_id is the friend, whatever value it had. Rows with
     * another sender_id keep theirs.
     */
    public void markMessagesRead(String friendId, String unreadMessage) {
        try {
            if (tableExists(ChatConstants.userKey(friendId), false)) {
                this.db.execSQL("update " + quoteIdentifier(ChatConstants.userKey(friendId)) + " set unread_message=? where sender_id=?", new Object[]{unreadMessage, friendId});
            }
        } catch (Exception e) {
        }
    }

    /**
     * The table name comes from the id with hyphens stripped, but the WHERE clause compares
     * groupdialog_id against the id as passed, hyphens included. Only rows stored with that exact
     * text change.
     */
    public void markGroupMessagesRead(String groupId, String unreadMessage) {
        try {
            if (tableExists(groupId, true)) {
                this.db.execSQL("update " + quoteIdentifier(ChatConstants.groupKey(groupId.replaceAll("-", ""))) + " set unread_message=? where groupdialog_id=?", new Object[]{unreadMessage, groupId});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts by fetching the matching rows and reading the Cursor's size. A missing table or any
     * exception returns 0.
     */
    public int countUnreadGroupMessages(String groupId, String unreadMessage) {
        int count = 0;
        try {
            if (tableExists(groupId, true)) {
                String command = "select * from " + quoteIdentifier(ChatConstants.groupKey(String.valueOf(groupId.replaceAll("-", "")))) + " where groupdialog_id=? and unread_message=?";
                Cursor cursor = this.db.rawQuery(command, new String[]{groupId, unreadMessage});
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * tableName is a full one-to-one name. The row is inserted only when that table exists, but
     * the friend's datelastmsgnew in FRIENDS is refreshed either way, so
     * getFriendsOrderedByLastMessage moves this friend up even if no message row was stored.
     */
    public void insertMessageIntoTable(String friendId, String MsgID, String MsgSender, String MsgReciever, String content_Value, String content_Type, String message_isDelivered, String unreadMesage, String tableName, String date_time, String customMessageId, String messageIsFailed, String messageIsEdited, String messageIsDeleted, String messageIsSent) {
        try {
            if (tableExists(tableName, false)) {
                ContentValues cv = new ContentValues();
                cv.put("message_date_time", date_time);
                cv.put(decodeString((byte) keyBytes[0], (byte) (keyMask & 15), (byte) keyBytes[16]), MsgID);
                cv.put("sender_id", MsgSender);
                cv.put("receiver_id", MsgReciever);
                cv.put("content_value", content_Value);
                cv.put("content_type_id", content_Type);
                cv.put("isdelivered", message_isDelivered);
                cv.put("unread_message", unreadMesage);
                cv.put("custom_message_id", customMessageId);
                cv.put("isfailed", messageIsFailed);
                cv.put("isdeleted", messageIsDeleted);
                cv.put("isedited", messageIsEdited);
                cv.put("issent", messageIsSent);
                this.db.insert(tableName, null, cv);
            }
            // The stamp is the local clock at insert time, not date_time. yyyy-MM-dd HH:mm:ss text
            // with ASCII digits sorts chronologically as a string, which is what ORDER BY
            // datelastmsgnew relies on.
            updateLastMessageDate(NetworkUtils.toAsciiDigits(getCurrentDate()), friendId);
        } catch (Exception e) {
        }
    }

    private String getCurrentDate() {
        // A new formatter per call avoids sharing a SimpleDateFormat across threads. The default
        // locale may format with non-ASCII digits, so stored values pass through NetworkUtils
        // first.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Returns only the user_id column, one row per friend.
     */
    public Cursor getFriendIds() {
        return this.db.rawQuery("select user_id from FRIENDS", null);
    }

    /**
     * The int is written into a quoted literal. Because user_id has INTEGER affinity, SQLite turns
     * '42' back into 42 before comparing, so friend 42 is found.
     */
    public Cursor getFriend(int friendId) {
        return this.db.rawQuery("select * from FRIENDS where user_id='" + friendId + "' LIMIT 1", null);
    }

    /**
     * A substring match: the text is wrapped in % wildcards, and single quotes are doubled so the
     * literal stays closed. A % or _ inside searchText still acts as a wildcard. SQLite's LIKE
     * ignores ASCII case by default, so "ann" matches "Anna".
     */
    public Cursor searchFriendsByName(String searchText) {
        String command = "select * from FRIENDS where user_name LIKE '%" + searchText.replace("'", "''") + "%'";
        return this.db.rawQuery(command, null);
    }

    /**
     * A substring match on phonenumber; for example "555" matches every number that contains 555.
     */
    public Cursor searchFriendsByPhone(String senderId) {
        String command = "select * from FRIENDS where phonenumber LIKE '%" + senderId.replace("'", "''").replace("\"", "\"\"") + "%'";
        return this.db.rawQuery(command, null);
    }

    public String getShowMeOnline(int senderId) {
        String command = "select * from FRIENDS where user_id='" + senderId + "'";
        Cursor cursor = this.db.rawQuery(command, null);
        // An unknown senderId leaves the cursor empty; an empty string is returned then.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        // A NULL show_me_online value returns null, not "".
        String Status = cursor.getString(cursor.getColumnIndex("show_me_online"));
        cursor.close();
        return Status;
    }

    /**
     * user_name is sorted with SQLite's default binary collation, so "Zoe" comes before "adam".
     */
    public Cursor getFriendsByIsFriend(String isfriend) {
        String commands = "select * from FRIENDS where isfriend=? order by user_name asc";
        return this.db.rawQuery(commands, new String[]{isfriend});
    }

    public Cursor getFriendByPhone(String friendPhoneNumber) {
        // An exact match on the whole phone number, unlike the LIKE search in
        // searchFriendsByPhone.
        String command = "select * from FRIENDS where phonenumber='" + friendPhoneNumber.replace("'", "''").replace("\"", "\"\"") + "'";
        return this.db.rawQuery(command, null);
    }

    public Cursor getFriendByPhoneAndIsFriend(String friendPhoneNumber, String iSFriend) {
        // The phone number is inlined with its quotes doubled, while isfriend is bound as the
        // single parameter.
        String command = "select * from FRIENDS where phonenumber='" + friendPhoneNumber.replace("'", "''").replace("\"", "\"\"") + "'" + " and isfriend=?";
        return this.db.rawQuery(command, new String[]{iSFriend});
    }

    /**
     * Only the user id comes from the caller. The isfriend value is built by decodeString from
     * keyBytes[16] and keyMask, and isfriendreq is fixed to '0'.
     */
    public Cursor getFriendsNotRequested(String value) {
        byte base = (byte) keyBytes[16];
        String command = "select * from FRIENDS where isfriendreq = '0' and user_id =? and isfriend=?";
        return this.db.rawQuery(command, new String[]{value, decodeString(base, (byte) (base | 21), (byte) (keyMask & 15))});
    }

    /**
     * isfriendreq '1' marks an open request; deleteRequest sets it back to '0'.
     */
    public Cursor getPendingFriendRequests(String userId) {
        String command = "select * from FRIENDS where isfriendreq = '1' and user_id =?";
        return this.db.rawQuery(command, new String[]{userId});
    }

    /**
     * insertFriend and insertMessageIntoTable write datelastmsgnew as yyyy-MM-dd HH:mm:ss text, so
     * descending text order puts the most recent activity first.
     */
    public Cursor getFriendsOrderedByLastMessage(String isfriend) {
        String command = "select * from FRIENDS where isfriend=? ORDER BY datelastmsgnew DESC";
        return this.db.rawQuery(command, new String[]{isfriend});
    }

    /**
     * Both values are bound, in the same order as the placeholders.
     */
    public Cursor getFriendRequestStatus(String requestStatus, String userId) {
        String command = "select * from FRIENDS where isfriendreq=? and user_id=?";
        return this.db.rawQuery(command, new String[]{requestStatus, userId});
    }

    public Cursor getFriendsByRequestStatus(String requestStatus) {
        String command = "select * from FRIENDS where isfriendreq=?";
        return this.db.rawQuery(command, new String[]{requestStatus});
    }

    /**
     * Removes only the FRIENDS row. The friend's message table and the CHATBG, FRIENDS_SOUND,
     * BLOCKEDUSER and BROADCAST_STATUS rows stay until other methods delete them.
     */
    public void deleteFriend(int friendId) {
        try {
            this.db.execSQL("delete from FRIENDS where user_id='" + friendId + "'");
        } catch (Exception e) {
        }
    }

    /**
     * strDate is stored exactly as given. Since getFriendsOrderedByLastMessage sorts this text,
     * callers have to use the same format as getCurrentDate.
     */
    public void updateLastMessageDate(String strDate, String userId) {
        try {
            String tableName = "FRIENDS";
            ContentValues args = new ContentValues();
            String[] where = new String[]{userId};
            args.put("datelastmsgnew", strDate);
            this.db.update(tableName, args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * friendId is parsed to an int before it goes into the SQL. A non-numeric id throws
     * NumberFormatException, the catch takes it and nothing is updated. Quotes in message are
     * doubled to keep the literal closed.
     */
    public void updateFriendStatusMsg(String message, String friendId) {
        try {
            message = message.replace("'", "''");
            this.db.execSQL("update FRIENDS set status_msg='" + message + "'" + " where user_id='" + Integer.parseInt(friendId) + "'");
        } catch (Exception e) {
        }
    }

    /**
     * The two extra values go into columns named by decodeString. insertFriend and
     * updateFriendDetails make identical calls, so all three write the same two columns.
     */
    public void updateFriendProfile(String userName, String statusMsg, int friendId, String firstExtra, String secondExtra) {
        try {
            String tableName = "FRIENDS";
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(friendId)};
            args.put("user_name", userName);
            args.put("status_msg", statusMsg);
            args.put(decodeString((byte) (keyBytes[0] - 1), (short) 21, (byte) keyBytes[19]), firstExtra);
            args.put(decodeString((byte) (keyBytes[0] - 1), (byte) keyBytes[7], (byte) keyBytes[7]), secondExtra);
            this.db.update(tableName, args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * isfriend and isfriendreq are bound in that order, and the int id is inlined as a quoted
     * literal.
     */
    public void updateFriendStatus(String isfriend, String isfriend_req, int friend_id) {
        try {
            this.db.execSQL("update FRIENDS set isfriend=?," + "isfriendreq" + "=? where user_id='" + friend_id + "'", new Object[]{isfriend, isfriend_req});
        } catch (Exception e) {
        }
    }

    /**
     * Updates isfavorite for one friend; an unknown id changes no row.
     */
    public void updateFavorite(String favorite_status, int friend_id) {
        try {
            this.db.execSQL("update FRIENDS set isfavorite=? where user_id='" + friend_id + "'", new Object[]{favorite_status});
        } catch (Exception e) {
        }
    }

    /**
     * Every friend whose isfavorite equals status.
     */
    public Cursor getFavoriteFriends(String status) {
        return this.db.rawQuery("select * from FRIENDS where isfavorite=?", new String[]{status});
    }

    /**
     * Returns at most one row, since user_id is FRIENDS' primary key.
     */
    public Cursor getFavoriteFriend(String status, String user_id) {
        return this.db.rawQuery("select * from FRIENDS where isfavorite=? and user_id=?", new String[]{status, user_id});
    }

    /**
     * user_id is CHATBG's primary key, so a second insert for the same user fails and keeps the
     * old background. updateChatBackground changes an existing row.
     */
    public void insertChatBackground(String userId, String image_name, String WallImagType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("chat_bg", image_name);
            cv.put("user_id", userId);
            cv.put("WALL_IMG_TYPE", WallImagType);
            this.db.insert("CHATBG", null, cv);
        } catch (Exception e) {
        }
    }

    public void deleteChatBackground(String userId) {
        try {
            this.db.execSQL("delete from CHATBG where user_id=?", new Object[]{userId});
        } catch (Exception e) {
        }
    }

    /**
     * Returns at most one row, because user_id is CHATBG's primary key.
     */
    public Cursor getChatBackground(String userId) {
        return this.db.rawQuery("select * from CHATBG where user_id=?", new String[]{userId});
    }


    /**
     * The values are bound as chat_bg, WALL_IMG_TYPE and then user_id, following the placeholders.
     * No row is created when the user has none.
     */
    public void updateChatBackground(String userId, String image_name, String WallImagType) {
        try {
            this.db.execSQL("update CHATBG set chat_bg=?,WALL_IMG_TYPE=? where user_id=?", new Object[]{image_name, WallImagType, userId});
        } catch (Exception e) {
        }
    }

    /**
     * user_id is the primary key, so blocking a user who already has a row fails silently.
     * updateBlockedUser then changes isblocked.
     */
    public void insertBlockedUser(int blockedUser, String status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", blockedUser);
            cv.put("isblocked", status);
            this.db.insert("BLOCKEDUSER", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * The int id is inlined as a quoted literal; integer affinity on user_id makes the comparison
     * numeric.
     */
    public Cursor getBlockedUser(int blockedUser) {
        return this.db.rawQuery("select * from BLOCKEDUSER where user_id='" + blockedUser + "'", null);
    }

    /**
     * Updates only an existing row; with no row for the user nothing is written.
     */
    public void updateBlockedUser(String status, int blockedUser) {
        try {
            String tableName = "BLOCKEDUSER";
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(blockedUser)};
            args.put("isblocked", status);
            this.db.update(tableName, args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites every profile column of an existing row, and writes user_id back with the same
     * value. isfriend, isfavorite, isfriendreq and datelastmsgnew are left as they are, and
     * nothing is created for an unknown friend. In this parameter list thirdExtra comes before
     * firstExtra and secondExtra, unlike insertFriend.
     */
    public void updateFriendDetails(int friend_id, String user_age, String user_country, String user_gender, String user_interests, String user_relationship, String friends_only, String public_profile, String show_my_location, String receive_notification, String show_me_online, String allow_video_calls, String allow_voice_calls, String user_name, String status_msg, String thirdExtra, String firstExtra, String secondExtra, String phone_num) {
        try {
            String tableName = "FRIENDS";
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(friend_id)};
            args.put("user_id", friend_id);
            args.put("user_name", user_name);
            args.put("user_age", user_age);
            args.put("user_country", user_country);
            args.put("user_gender", user_gender);
            args.put("status_msg", status_msg);
            args.put("user_interests", user_interests);
            args.put("receive_notification", receive_notification);
            args.put("allow_video_calls", allow_video_calls);
            args.put("allow_voice_calls", allow_voice_calls);
            args.put("show_me_online", show_me_online);
            args.put("show_my_location", show_my_location);
            args.put("friends_only", friends_only);
            args.put("public_profile", public_profile);
            args.put("phonenumber", phone_num);
            args.put("user_relationship", user_relationship);
            args.put(decodeString((byte) (keyBytes[0] - 1), (short) 21, (byte) keyBytes[19]), firstExtra);
            args.put(decodeString((byte) (keyBytes[0] - 1), (byte) keyBytes[7], (byte) keyBytes[7]), secondExtra);
            // The third extra column's name comes from a decodeString call that masks keyMask with
            // 52, which differs from the two calls above.
            args.put(decodeString((byte) (keyMask & 52), (short) 28, (byte) keyBytes[5]), thirdExtra);
            this.db.update(tableName, args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * Seeds datelastmsgnew with the current local time, so a newly added friend sorts first in
     * getFriendsOrderedByLastMessage until a later message lifts someone else. user_id is the
     * primary key, so adding a known friend fails silently and keeps the old row;
     * updateFriendDetails changes it instead.
     */
    public void insertFriend(int friend_id, String user_name, String user_age, String user_country, String user_gender, String status_msg, String user_interests, String user_relationship, String friends_only, String public_profile, String show_my_location, String receive_notification, String show_me_online, String phone_num, String is_favorite, String is_friend, String allow_video_calls, String allow_voice_calls, String isFriendReq, String firstExtra, String secondExtra, String thirdExtra) {
        try {
            String lastMessageDate = NetworkUtils.toAsciiDigits(getCurrentDate());
            ContentValues cv = new ContentValues();
            cv.put("user_id", friend_id);
            cv.put("user_name", user_name);
            cv.put("user_age", user_age);
            cv.put("user_country", user_country);
            cv.put("user_gender", user_gender);
            cv.put("status_msg", status_msg);
            cv.put("user_interests", user_interests);
            cv.put("receive_notification", receive_notification);
            cv.put("allow_video_calls", allow_video_calls);
            cv.put("allow_voice_calls", allow_voice_calls);
            cv.put("show_me_online", show_me_online);
            cv.put("show_my_location", show_my_location);
            cv.put("isfriend", is_friend);
            cv.put("isfavorite", is_favorite);
            cv.put("friends_only", friends_only);
            cv.put("public_profile", public_profile);
            cv.put("phonenumber", phone_num);
            cv.put("user_relationship", user_relationship);
            cv.put("isfriendreq", isFriendReq);
            cv.put(decodeString((byte) (keyBytes[0] - 1), (short) 21, (byte) keyBytes[19]), firstExtra);
            cv.put(decodeString((byte) (keyBytes[0] - 1), (byte) keyBytes[7], (byte) keyBytes[7]), secondExtra);
            cv.put(decodeString((byte) (keyMask & 52), (short) 28, (byte) keyBytes[5]), thirdExtra);
            cv.put("datelastmsgnew", lastMessageDate);
            this.db.insert("FRIENDS", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * ALBUM_IMAGE has no key, so duplicate image ids can exist, and this deletes every one of
     * them.
     */
    public void deleteAlbumImage(String imageId) {
        try {
            this.db.execSQL("delete from ALBUM_IMAGE where image_id=?", new Object[]{imageId});
        } catch (Exception e) {
        }
    }

    public void deleteAllAlbumImages() {
        try {
            this.db.execSQL("delete from ALBUM_IMAGE");
        } catch (Exception e) {
        }
    }

    /**
     * Nothing prevents duplicates, so inserting the same id twice stores two rows.
     */
    public void insertAlbumImage(String image_Id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("image_id", image_Id);
            this.db.insert("ALBUM_IMAGE", null, cv);
        } catch (Exception e) {
        }
    }

    public Cursor getAlbumImages() {
        return this.db.rawQuery("select * from ALBUM_IMAGE", null);
    }

    /**
     * user_id is the primary key, so a second insert for the same friend fails and keeps the old
     * value; updateBroadcastStatus changes it.
     */
    public void insertBroadcastStatus(int friendId, int status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", friendId);
            cv.put("alreadyBroadcasted", status);
            this.db.insert("BROADCAST_STATUS", null, cv);
        } catch (Exception e) {
        }
    }

    /**
     * The int id is inlined as a quoted literal and compared numerically against the integer
     * user_id.
     */
    public Cursor getBroadcastStatus(int FriendId) {
        return this.db.rawQuery("select * from BROADCAST_STATUS where user_id='" + FriendId + "'", null);
    }

    public Cursor getAllBroadcastStatuses() {
        return this.db.rawQuery("select * from BROADCAST_STATUS ", null);
    }

    /**
     * Changes alreadyBroadcasted only when a row exists for the friend.
     */
    public void updateBroadcastStatus(int FriendId, int status) {
        try {
            String tableName = "BROADCAST_STATUS";
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(FriendId)};
            args.put("alreadyBroadcasted", status);
            this.db.update(tableName, args, "user_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * Empties a conversation but keeps its table, so later inserts still find it. Returns false
     * when the table is missing or the delete throws, and true otherwise, even when the table held
     * no rows.
     */
    public boolean deleteMessages(String TableName, boolean isGroupMessage) {
        try {
            if (!tableExists(TableName, isGroupMessage)) {
                return false;
            }
            String command;
            if (isGroupMessage) {
                // For groups the raw id is mapped just as in tableExists, so the checked table and
                // the emptied table are the same.
                command = "delete  from " + quoteIdentifier(ChatConstants.groupKey(TableName.replaceAll("-", "")));
            } else {
                command = "delete  from " + quoteIdentifier(TableName);
            }
            this.db.execSQL(command);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes only the GROUP_ row. The group's message table and its GROUP_USER_NAME rows are
     * removed through dropMessageTable and deleteGroupMembers.
     */
    public void deleteGroup(String groupId) {
        try {
            this.db.execSQL("delete from GROUP_ where groupdialog_id=?", new Object[]{groupId});
        } catch (Exception e) {
        }
    }

    /**
     * With no GROUP_ row for groupId the update matches nothing and no row is created.
     */
    public void updateGroupAcceptedStatus(String groupId, String acceptedstatus) {
        try {
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(groupId)};
            args.put("groupacceptedstatus", acceptedstatus);
            this.db.update("GROUP_", args, "groupdialog_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * groupusers is replaced as a whole string; nothing is merged with the previous value.
     */
    public void updateGroupUsers(String groupId, String groupMembers) {
        try {
            ContentValues args = new ContentValues();
            String[] where = new String[]{String.valueOf(groupId)};
            args.put("groupusers", groupMembers);
            this.db.update("GROUP_", args, "groupdialog_id = ?", where);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the name in double quotes and doubles any double quote inside it, which is SQLite's
     * identifier quoting. A name with hyphens, spaces or a keyword can then stand in SQL text; for
     * example my"chat becomes "my""chat".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // Builds a string from a start value and successive differences taken from keyBytes.
    private static String decodeString(short offsetA, short offsetB, short byteLength) {
        // The output length is 10 minus byteLength. The first byte is offsetA plus 49, and each
        // later byte subtracts the keyBytes entry whose index starts at offsetB plus 5 and rises
        // by one per byte.
        int i = 0;
        int j = offsetB + 4;
        byte[] table = keyBytes;
        // byteLength must be below 10. At 10 the array is empty and the first store throws, and
        // above 10 the allocation itself throws.
        int length = 10 - byteLength;
        int offset = offsetA + 49;
        byte[] temp = new byte[length];
        int last = length - 1;
        if (table == null) {
            offset = last + -j;
        }
        while (true) {
            j++;
            temp[i] = (byte) offset;
            if (i++ == last) {
                // The two-argument String constructor makes each byte a char with a zero high
                // byte. intern returns one shared instance, so every call with the same arguments
                // yields the same String object.
                return new String(temp, 0).intern();
            }
            // The last index read is offsetB plus 3 plus the output length, and it must stay
            // inside keyBytes.
            offset += -table[j];
        }
    }

    // Names the callers use for the members above. Where no member did the job yet (creating
    // a table only when absent, the group members of one group, a status of either kind of
    // chat), the method is written here; values go in as parameters.

    public Cursor getUserById(int friendId) {
        // The same single-row lookup as getFriend.
        return getFriend(friendId);
    }

    public Cursor getUserAdapter(int friendId) {
        return getFriend(friendId);
    }

    /**
     * The id is parsed before the lookup, so a non-numeric string throws NumberFormatException to
     * the caller; nothing here catches it.
     */
    public Cursor findContact(String friendId) {
        return getFriend(Integer.parseInt(friendId));
    }

    /**
     * Returns only the user_id column, not whole friend rows.
     */
    public Cursor getUsers() {
        return getFriendIds();
    }

    public void removeUser(int friendId) {
        // Like deleteFriend, this leaves the friend's messages and other per-friend rows in place.
        deleteFriend(friendId);
    }

    public void insertUserRecord(int friend_id, String user_name, String user_age, String user_country, String user_gender, String status_msg, String user_interests, String user_relationship, String friends_only, String public_profile, String show_my_location, String receive_notification, String show_me_online, String phone_num, String is_favorite, String is_friend, String allow_video_calls, String allow_voice_calls, String isFriendReq, String firstExtra, String secondExtra, String thirdExtra) {
        // Takes exactly insertFriend's parameter order, so an existing friend is not changed and
        // updateFriendDetails is needed for that.
        insertFriend(friend_id, user_name, user_age, user_country, user_gender, status_msg, user_interests, user_relationship, friends_only, public_profile, show_my_location, receive_notification, show_me_online, phone_num, is_favorite, is_friend, allow_video_calls, allow_voice_calls, isFriendReq, firstExtra, secondExtra, thirdExtra);
    }

    public void updateUserLocation(String userName, String statusMsg, int friendId, String latitude, String longitude) {
        // latitude and longitude go into the two columns that updateFriendProfile names through
        // decodeString, and user_name and status_msg are overwritten as well.
        updateFriendProfile(userName, statusMsg, friendId, latitude, longitude);
    }

    public Cursor queryByName(String searchText) {
        return searchFriendsByName(searchText);
    }

    /**
     * Runs the same substring search as searchFriendsByPhone.
     */
    public Cursor queryByNumber(String number) {
        return searchFriendsByPhone(number);
    }

    /**
     * Identical to queryByNumber.
     */
    public Cursor queryByPhone(String number) {
        return searchFriendsByPhone(number);
    }

    /** Creates the one-to-one table (a full name such as userKey(id)) unless it exists. */
    public void ensureUserTable(String name) {
        // Without this check, createMessageTable would drop an existing table and lose its
        // messages.
        if (!tableExists(name, false)) {
            createMessageTable(name);
        }
    }

    /** Creates the chat table unless it exists; true when it exists afterwards. */
    public boolean ensureConversation(String name, boolean isGroup) {
        // Checks, creates the table if needed, and checks again, so the result shows whether
        // creation worked even though both create methods hide their own errors. With isGroup
        // true, name is a raw group id; otherwise it is a full table name.
        if (!tableExists(name, isGroup)) {
            if (isGroup) {
                createGroupMessageTable(name);
            } else {
                createMessageTable(name);
            }
        }
        return tableExists(name, isGroup);
    }

    public boolean hasGroup(String name, boolean isGroup) {
        // Plain tableExists: with isGroup true the name is mapped to a group table, otherwise it
        // is compared as given.
        return tableExists(name, isGroup);
    }

    public boolean hasDialog(String name, boolean isGroup) {
        // Identical to hasGroup.
        return tableExists(name, isGroup);
    }

    public Cursor getMessagesCursor(String name, boolean isGroup) {
        // Returns null, as getMessages does, when the table is missing.
        return getMessages(name, isGroup);
    }

    public Cursor queryUserTable(String name, boolean isGroup) {
        // Identical to getMessagesCursor.
        return getMessages(name, isGroup);
    }

    public Cursor getMessage(String tableName, String messageId) {
        // Looks the name up as a full one-to-one name, never as a group id.
        return getMessageById(tableName, messageId);
    }

    /** Empties a chat table (the friend's messages when a friend is removed). */
    public boolean setFlag(String name, boolean isGroup) {
        // The table stays and only its rows go, so later inserts still find it.
        return deleteMessages(name, isGroup);
    }

    public boolean clearMessages(String name, boolean isGroup) {
        return deleteMessages(name, isGroup);
    }

    public boolean clearGroupMessages(String groupId) {
        // groupId is raw; deleteMessages maps it to the group table.
        return deleteMessages(groupId, true);
    }

    public void deleteConversation(String groupId) {
        // Drops the group's table entirely, unlike clearGroupMessages, which keeps an empty one.
        // insertMessage for that group then stores nothing until the table is created again.
        dropMessageTable(groupId);
    }

    public void removeConversation(String groupId) {
        // Removes only the GROUP_ row. deleteConversation and deleteGroupMembers remove the table
        // and the member rows.
        deleteGroup(groupId);
    }

    // The rows a removed friend leaves besides FRIENDS and the messages.
    public void deleteDialog(String friendId) {
        // Deletes only the friend's CHATBG row.
        deleteChatBackground(friendId);
    }

    public Cursor queryDialog(String friendId) {
        // Returns the friend's FRIENDS_SOUND row; no message table is read.
        return getFriendsSound(friendId);
    }

    public void clearMessages(String friendId) {
        // This one-argument overload deletes the friend's FRIENDS_SOUND row, while the
        // two-argument overload empties a message table.
        deleteFriendsSound(friendId);
    }

    // The unread badge of a chat.
    public void putValue(String id, String badgeType) {
        // Inserts a badge row; when the id already exists the insert fails and the old row stays.
        insertBadgeCounter(id, badgeType);
    }

    public void clearChat(String id) {
        // Deletes the badge row with this _id; no messages are touched.
        deleteBadgeCounter(id);
    }

    public int countMessages(String groupId, String unreadMessage) {
        // Same matching as countUnreadGroupMessages: the groupdialog_id text must equal groupId as
        // passed, and failures count as 0.
        return countUnreadGroupMessages(groupId, unreadMessage);
    }

    /** Marks a group's messages read with the value that App stores for a message read at once. */
    public void markRead(String groupId) {
        markGroupMessagesRead(groupId, ChatConstants.outgoingStateKey);
    }

    /** Sets the unread flag of one message, in a group table (raw group id) or a one-to-one table (full name). */
    public void updateTag(String name, String messageId, String unreadMessage) {
        // The group mapping is tried first. Only when no group table exists for the stripped id is
        // name used unchanged as a one-to-one table.
        if (tableExists(name, true)) {
            try {
                ContentValues args = new ContentValues();
                args.put("unread_message", unreadMessage);
                this.db.update(ChatConstants.groupKey(name.replaceAll("-", "")), args, "message_id = ?", new String[]{messageId});
            } catch (Exception e) {
            }
        } else {
            updateUnreadMessage(name, messageId, unreadMessage);
        }
    }

    public void insertGroupMessage(String MsgId, String senderId, String content_Value, String tableName, String date_time, String sendername, String isGroupLeaveMessage, String content_Type, String isSent, String is_Deleted, String is_Edited, String isFailed, String customMessageId, String groupDialogId, String unreadMessage) {
        // Same as insertMessage, so the group table must already exist.
        insertMessage(MsgId, senderId, content_Value, tableName, date_time, sendername, isGroupLeaveMessage, content_Type, isSent, is_Deleted, is_Edited, isFailed, customMessageId, groupDialogId, unreadMessage);
    }

    public void storeGroupMessage(String MsgId, String senderId, String content_Value, String tableName, String date_time, String sendername, String isGroupLeaveMessage, String content_Type, String isSent, String is_Deleted, String is_Edited, String isFailed, String customMessageId, String groupDialogId, String unreadMessage) {
        // Identical to insertGroupMessage.
        insertMessage(MsgId, senderId, content_Value, tableName, date_time, sendername, isGroupLeaveMessage, content_Type, isSent, is_Deleted, is_Edited, isFailed, customMessageId, groupDialogId, unreadMessage);
    }

    public void updateMessage(String groupId, String msgId, String isdeleted, String isedited, String content) {
        // content replaces content_value along with the two flags.
        updateMessageFlags(groupId, msgId, isdeleted, isedited, content);
    }

    public void updateMessageText(int friendId, String messageContent, String messageId, String isDelivered) {
        // friendId is mapped through ChatConstants.userKey inside
        // updateMessageContentAndDelivered.
        updateMessageContentAndDelivered(friendId, messageContent, messageId, isDelivered);
    }

    /** The isfailed state of one message, in a group table (raw group id) or a friend's table (friend id). */
    public void updateMessageStatus(String chatId, String messageId, String state) {
        // The group table is checked first. Otherwise chatId is taken as a friend id, and
        // updateMessageFailed maps it through ChatConstants.userKey.
        if (tableExists(chatId, true)) {
            updateGroupMessageFailed(chatId, messageId, state);
        } else {
            updateMessageFailed(chatId, messageId, state);
        }
    }

    public void updateGroupMessageStatus(String groupId, String messageId, String state) {
        // groupId is a raw group id; updateGroupMessageFailed checks and maps it itself.
        updateGroupMessageFailed(groupId, messageId, state);
    }

    public void setSendState(String friendId, String messageId, String state) {
        // Only isfailed changes; friendId is mapped through ChatConstants.userKey.
        updateMessageFailed(friendId, messageId, state);
    }

    public void setDeliveryState(String friendId, String messageId, String state) {
        // Only isdelivered changes, in the friend's table.
        updateMessageDelivered(friendId, messageId, state);
    }

    // Groups and their members.
    public void insertGroupRecord(String groupName, String groupJid, String groupId, String ownerId, String ownerName, String groupMembers, String acceptedstatus) {
        // This seven-argument overload writes GROUP_; the two-argument overload further down
        // writes BROADCAST_STATUS.
        insertGroup(groupName, groupJid, groupId, ownerId, ownerName, groupMembers, acceptedstatus);
    }

    public Cursor findGroupByTitle(String groupId) {
        // Matches on groupdialog_id, not on groupname.
        return getGroupById(groupId);
    }

    public Cursor queryInvitation(String groupId, String acceptedStatus) {
        // Arguments are passed on in the same order; getGroupByAcceptedStatus binds them in the
        // order its placeholders need.
        return getGroupByAcceptedStatus(groupId, acceptedStatus);
    }

    public Cursor queryGroupMembers(String groupId) {
        // One row per member of this group, as the composite key allows.
        return this.db.rawQuery("select * from GROUP_USER_NAME where groupdialog_id=?", new String[]{groupId});
    }

    public void deleteGroupMembers(String groupId) {
        try {
            // Deletes only this group's rows; the same users' rows for other groups stay.
            this.db.delete("GROUP_USER_NAME", "groupdialog_id = ?", new String[]{groupId});
        } catch (Exception e) {
        }
    }

    // Whether a user's arrival was already announced (BROADCAST_STATUS).
    public Cursor findUser(String friendId) {
        // The string is parsed first, so a non-numeric id throws NumberFormatException to the
        // caller.
        return getBroadcastStatus(Integer.parseInt(friendId));
    }

    public Cursor findGroup(String friendId) {
        // Reads the same BROADCAST_STATUS row as findUser.
        return getBroadcastStatus(Integer.parseInt(friendId));
    }

    public void insertUserField(String friendId, String status) {
        // Both strings are parsed outside insertBroadcastStatus's try, so a non-numeric value
        // throws to the caller before any insert.
        insertBroadcastStatus(Integer.parseInt(friendId), Integer.parseInt(status));
    }

    public void insertGroupRecord(String friendId, String status) {
        // Same as insertUserField, writing BROADCAST_STATUS.
        insertBroadcastStatus(Integer.parseInt(friendId), Integer.parseInt(status));
    }

    public void updateUserField(String friendId, String status) {
        // Parses both values before the update; an unknown friend matches no row.
        updateBroadcastStatus(Integer.parseInt(friendId), Integer.parseInt(status));
    }

    // The names OtherUserProfileFragment uses.
    public Cursor getUserCursor(int friendId) {
        // The same single-row lookup as getFriend.
        return getFriend(friendId);
    }

    public Cursor getRequestCursor(String friendId) {
        // Rows with isfriendreq '1' for this user id.
        return getPendingFriendRequests(friendId);
    }

    public void deleteUser(int friendId) {
        // Like deleteFriend, this removes only the FRIENDS row.
        deleteFriend(friendId);
    }

    /** Answers a pending friend request: the row stays, no longer marked as a request. */
    public void deleteRequest(String friendId) {
        try {
            // isfriendreq becomes '0' whatever its earlier value, and isfriend is left as it is.
            this.db.execSQL("update FRIENDS set isfriendreq='0' where user_id=?", new Object[]{friendId});
        } catch (Exception e) {
        }
    }

    public boolean deleteTable(String name, boolean isGroup) {
        // Keeps the table and removes its rows.
        return deleteMessages(name, isGroup);
    }

    public void createTable(String name) {
        // Goes through ensureUserTable, so an existing table keeps its messages.
        ensureUserTable(name);
    }

    // A friend's ringtone (FRIENDS_SOUND).
    public Cursor getRingtone(String friendId) {
        // At most one row, keyed by user_id.
        return getFriendsSound(friendId);
    }

    public void insertRingtone(String friendId, String soundPath) {
        // Fails if the friend already has a FRIENDS_SOUND row, for example from insertSoundOnOff;
        // updateRingtone then has to be used.
        insertSoundPath(friendId, soundPath);
    }

    public void updateRingtone(String friendId, String soundPath) {
        // Changes nothing when the friend has no FRIENDS_SOUND row yet.
        updateSoundPath(friendId, soundPath);
    }

    /**
     * As a non-static inner class, each helper keeps a reference to the ChatDatabase that created
     * it.
     */
    class DatabaseOpenHelper extends SQLiteOpenHelper {
        public DatabaseOpenHelper(Context context) {
            // The version number passed here drives onUpgrade, so raising it requires a matching
            // step there.
            super(context, "DATAREADER.db", null, 3);
        }

        /**
         * Runs once, for a new file only. All tables are created inside one try, so if a statement
         * throws, the tables after it are skipped and the catch hides the error. SQLiteOpenHelper
         * still records the version afterwards.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("create table USER_CREDENTIAL( _id text primary key,password text,user_name text)");
                db.execSQL("create table ALBUM_IMAGE( image_id text)");
                db.execSQL("create table BROADCAST_STATUS( user_id integer primary key not null,alreadyBroadcasted integer)");
                // An INTEGER PRIMARY KEY becomes the rowid, and text ids bound against it
                // elsewhere are compared numerically through affinity.
                db.execSQL("create table FRIENDS( user_id integer primary key not null,user_name text,datelastmsgnew text,status_msg text,user_country text,user_gender text,user_age text,user_interests text,user_relationship text,friends_only text,allow_video_calls text,allow_voice_calls text,public_profile text,show_my_location text,show_me_online text,receive_notification text,phonenumber text,isfriend text,isfavorite text,isfriendreq text,latitude text,longitude text,apiid text)");
                db.execSQL("create table BLOCKEDUSER( user_id integer primary key not null,isblocked text)");
                db.execSQL("create table CHATBG( user_id text primary key not null,chat_bg text,WALL_IMG_TYPE text)");
                // Has the same number of columns as a one-to-one message table, which
                // copyMessageToResend's select * relies on.
                db.execSQL("create table RESEND_MESSAGE_HISTORY(message_unique_id integer primary key autoincrement, message_id text,sender_id text,receiver_id text,content_value text,content_type_id text,isdelivered text,unread_message text,custom_message_id text,message_date_time text,isfailed text,issent text,isdeleted text,isedited text)");
                db.execSQL("create table CHAT_IMAGES( user_id integer,image_name text,WALL_IMG_TYPE text)");
                // groupdialog_id is the primary key, so each group has at most one row.
                db.execSQL("create table GROUP_( groupname text,guid text,groupdialog_id text primary key,ownerid text,ownername text,groupusers text,groupacceptedstatus text)");
                // Keyed by user_id, so sound path and on/off flag share one row per friend.
                db.execSQL("create table FRIENDS_SOUND(user_id text primary key not null,sound_path text,sound_on_off text)");
                db.execSQL("create table IMAGE_UPDATE(user_id integer primary key not null,image_url text,image_cache_clear_status text,content_type text,latitude text,longitude text)");
                db.execSQL("create table GROUP_USER_NAME(groupdialog_id text,user_id text,user_name text,status_msg text,primary key(groupdialog_id,user_id))");
                db.execSQL("create table GLOBLE_BADGECOUNTER(_id text primary key,badge_type text)");
            } catch (Exception e) {
            }
        }

        /**
         * Applies each step whose version is above oldVersion in turn, so a version-1 file
         * receives both steps. There is no catch here, so a failing statement aborts the upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version-1 files lack FRIENDS.datelastmsgnew; the ALTER throws on a table that
            // already has the column.
            if (oldVersion < 2) {
                // DATETIME gives the column numeric affinity. The yyyy-MM-dd HH:mm:ss strings
                // written to it are not numbers, so SQLite keeps them as text, the same as in the
                // TEXT column that onCreate makes.
                db.execSQL("ALTER TABLE FRIENDS ADD COLUMN datelastmsgnew DATETIME ");
            }
            // Before version 3 GROUP_USER_NAME was keyed by user_id alone, so a member of two
            // groups had one row. Its rows move into the table keyed by group and user.
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE GROUP_USER_NAME RENAME TO GROUP_USER_NAME_OLD");
                db.execSQL("create table GROUP_USER_NAME(groupdialog_id text,user_id text,user_name text,status_msg text,primary key(groupdialog_id,user_id))");
                // The old key was user_id alone, so no two old rows share a group and user, and
                // the new composite key accepts every copied row.
                db.execSQL("insert into GROUP_USER_NAME select groupdialog_id,user_id,user_name,status_msg from GROUP_USER_NAME_OLD");
                db.execSQL("DROP TABLE GROUP_USER_NAME_OLD");
            }
        }
    }
}
