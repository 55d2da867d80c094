/*
 * Builds the chat-group list from the local database's group rows. For each row it fetches the
 * last message summary for the dialog, turns the image name into a path, and creates a ChatGroup.
 * The unread count comes either from the status column itself or from countUnread. Each group is
 * also registered in App's outgoing-messages map under its dialog id.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;

import com.welvebex.welvebex.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class GroupLoader.
 * Loads the chat groups from the local database.
 */
public class GroupLoader{

	/**
	 * Set on each loadGroups call and shared by the static methods.
	 */
	static ChatDatabase database;
	private static final byte[] key= new byte[] {96,-94,120,69,13,-13,-6};
	private static int kindex=238;
/**
 * Load groups.
 *
 * @param ctx the ctx
 * @return the list
 */
	public static List<ListItem> loadGroups(Context ctx) {
		List<ListItem> result = new ArrayList<ListItem>();
		database = ChatDatabase.getInstance(ctx);
		Cursor groupCursor = null;
		// Any exception, including the first read on an empty cursor, is swallowed. The list
		// collected so far is returned, and the finally block closes the cursor.
		try {
			groupCursor = database.getGroups();
			groupCursor.moveToFirst();
			do {

				String groupName = groupCursor.getString(groupCursor.
						getColumnIndex("groupname"));
				String groupImg = groupCursor.getString(groupCursor.
						getColumnIndex(decodeString((short)1,0,-1).intern()));
				String dialogId = groupCursor.getString(groupCursor.
						getColumnIndex("groupdialog_id"));
				String stausMsg = groupCursor.getString(groupCursor.
						getColumnIndex("groupacceptedstatus"));
				String ownerName = groupCursor.getString(groupCursor.
						getColumnIndex("ownername"));
				String groupUsers = groupCursor.getString(groupCursor.
						getColumnIndex("groupusers"));
				String ownerId = groupCursor.getString(groupCursor.
						getColumnIndex("ownerid"));
				
				// The summary key is built from the dialog id with every hyphen removed.
				HashMap<String, String> msgCursor = database.getLastMessageSummary(dialogId, "groupdialog_id",
						ChatConstants.groupKey(dialogId.replaceAll("-", "")));
				groupImg = UrlHelper.buildPath(groupImg);

				// When the status matches the decoded value, that status text itself is parsed as
				// the unread count. Otherwise, unread messages are counted in the database.
				if (stausMsg.equals(decodeString((short)0,1,2).intern())) {
					ChatGroup group = new ChatGroup(groupName, groupUsers, dialogId, false,
							Integer.parseInt(stausMsg), ownerName, groupImg, groupName, ownerId, msgCursor.get("content_value"),
							msgCursor.get("message_date_time"), 0.0, 0,false);
					result.add(group);
					// Each group is stored in the outgoing-messages map both through putMessage
					// and by a direct put under the same dialog id.
					App.getInstance().putMessage(App.getInstance().getOutgoingMessages(), dialogId, group);
					App.getInstance().getOutgoingMessages().put(dialogId, group);
				} else {
					ChatGroup group = new ChatGroup(groupName, groupUsers,dialogId, false,
							countUnread(dialogId,database), ownerName, groupImg, groupName, ownerId, msgCursor.get("content_value"),
							msgCursor.get("message_date_time"), 0.0, 0, false);
					result.add(group);
					App.getInstance().putMessage(App.getInstance().getOutgoingMessages(), dialogId, group);
					App.getInstance().getOutgoingMessages().put(dialogId, group);

				}

			} while (groupCursor.moveToNext());
			groupCursor.close();
 
		} catch (Exception e) {
		} finally {
			if (groupCursor != null && !groupCursor.isClosed()) {
				groupCursor.close();
			}
		}

		return result;
	}

	/**
	 * Count unread.
	 *
	 * @param thread the thread
	 * @param database the database
	 * @return the int
	 */
	public static int countUnread(String thread, ChatDatabase database) {
		// Uses the same decoded value that loadGroups compares the status column against.
		return database.countUnreadGroupMessages(thread, decodeString((short)0,1,2).intern());
	}

	/** Decodes a string from the key table. */
	private static String decodeString(short lengthSeed, int valueSeed, int offsetSeed){
		int i=0;
		int an=103-valueSeed*54;
		int index=offsetSeed+4;
		byte[] k = key;
		int length=lengthSeed*3+1;
		byte[] r = new byte[length];
		int last=length-1;
		if (k == null) {
			an = index + last + 1;
		}
		while (true) {
			index++;
			r[i] = (byte)(an);
			if (i == last) {
				return new String(r, 0);
			}
			byte step = k[index];
			i++;
			an = an + step + 1;
		}
	}
}
