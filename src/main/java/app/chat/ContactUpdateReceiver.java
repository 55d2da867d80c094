/*
 * Broadcast receiver that refreshes a FriendsContactFragment when an intent arrives. If the intent
 * has the extra whose key decodeBytes builds, that extra's value picks the action: the
 * online-users string reloads online status, and the edit/delete marker reloads the adapter. After
 * that, a sender_id already in contactMap also redraws the list. Without that extra, a known
 * sender_id reloads the adapter. Any exception is swallowed, including a null extra value reaching
 * equals.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ContactUpdateReceiver extends BroadcastReceiver
{
	final FriendsContactFragment fragment;
	private static final byte lookupTable[] = {
		71, -11, -28, -18, 1, -14, 14, -3, 4
	};
	private static int keySeed = 196;

	ContactUpdateReceiver(FriendsContactFragment friendsFragment)
	{
		fragment = friendsFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// The same key is built three times; each call passes lookupTable[4] minus one as
			// start, offset and size.
			byte seed = (byte)(lookupTable[4] - 1);
			byte offset = (byte)seed;
			if (intent.hasExtra(decodeBytes(seed, offset, (byte)offset).intern()))
			{
				Bundle bundle = intent.getExtras();
				byte seed2 = (byte)(lookupTable[4] - 1);
				byte offset2 = (byte)seed2;
				if (bundle.getString(decodeBytes(seed2, offset2, (byte)offset2).intern()).equals("UPDATING_UI_ONLINE_USERS"))
				{
					fragment.refreshOnlineStatus();
				}
				else
				{
					Bundle bundle1 = intent.getExtras();
					byte seed3 = (byte)(lookupTable[4] - 1);
					byte offset3 = (byte)seed3;
					// Reached only when the value is not the online-users string; the same extra
					// is then read as a Serializable and compared.
					if (bundle1.getSerializable(decodeBytes(seed3, offset3, (byte)offset3).intern()).equals("displayeditdelete"))
					{
						fragment.refreshAdapter();
					}
				}
				// Runs after either branch above, so a listed sender's row is also redrawn.
				String senderId = intent.getExtras().getString("sender_id");
				if (fragment.contactMap.containsKey(senderId))
				{
					fragment.adapter.notifyDataSetChanged();
				}
			}
			else if (intent.hasExtra("sender_id"))
			{
				String senderId = intent.getExtras().getString("sender_id");
				if (fragment.contactMap.containsKey(senderId))
				{
					fragment.refreshAdapter();
				}
			}
		}
		catch (Exception exception) { }
	}

	// Decodes an obfuscated string constant from the lookup table.
	private static String decodeBytes(byte start, byte offset, int size)
	{
		// Builds 6 - size*4 bytes. The first byte is start*4 + 97, and each next byte subtracts
		// the next table entry from the previous one and adds 3, reading from index offset*4 + 4
		// upward; for size 1, two bytes result and one entry is read.
		int position = 0;
		int value = start * 4 + 97;
		byte table[] = lookupTable;
		int index = offset * 4 + 4;
		int length = 6 - size * 4;
		byte result[] = new byte[length];
		int last = length - 1;
		if (table == null)
		{
			index++;
			value = last + -value + 3;
		}
		while (true)
		{
			result[position] = (byte)value;
			if (position == last)
			{
				return new String(result, 0);
			}
			position++;
			byte step = table[index];
			index++;
			value = value + -step + 3;
		}
	}

}
