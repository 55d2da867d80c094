/*
 * Applies chat broadcasts to the one-to-one chat screen, working on the activity's static message
 * cache and adapter. onReceive reads an action string from the intent extras, under a key built by
 * decodeKey, and branches on it. A delete removes a matching receiver row, a typing update goes to
 * showTypingIndicator, and a status change marks a matching row complete. Any other action is
 * checked for a network state change or an adapter refresh request. Row lookups use
 * OneToOneChatActivity.messageCache, keyed by an id taken from the extras, so the activity's cache
 * and adapter must exist before broadcasts arrive.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatBroadcastReceiver extends BroadcastReceiver {
    /**
     * Used only for instance calls (showTypingIndicator, setLoadingIndicator); the message cache
     * and adapter are reached statically through OneToOneChatActivity.
     */
    final OneToOneChatActivity activity;
    public ChatBroadcastReceiver(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception, such as a null extras bundle, a cache miss or a row of an unexpected
			// class, ends handling and is logged.
			try{
	        // getString returns null when the key is absent, so a broadcast without an action
	        // extra passes through with no effect; a null extras bundle throws and is logged by
	        // the catch below.
	        if(intent.getExtras().getString(decodeKey(lookupBytes[11], (byte) (lookupBytes[11] & 0xf), lookupBytes[16]).intern()) != null){
	        	String action = intent.getExtras().getString(decodeKey(lookupBytes[11], (byte) (lookupBytes[11] & 0xf), lookupBytes[16]).intern());
		        if(action != null && action.equals(ChatConstants.newMessageAction)){
		        	intent.getExtras().getString(decodeKey((byte) (lookupBytes[21] - 1), lookupBytes[9], (byte) (lookupBytes[9] + 3)).intern());
		        	intent.getExtras().getString(decodeKey(lookupBytes[16], lookupBytes[9], lookupBytes[9]).intern());
		        	
		        }else if(action != null && action.equals(ChatConstants.deleteKey)){
		        	String senderId = intent.getExtras().getString(decodeKey((byte) (lookupBytes[21] - 1), lookupBytes[9], (byte) (lookupBytes[9] + 3)).intern());
		        	// A cache miss returns null, and the getViewRowType call below then throws a
		        	// NullPointerException, which ends handling through the catch.
		        	ListEntry msg = OneToOneChatActivity.messageCache.get(senderId);
		        	// Each branch checks the view type before casting, so the cast always matches
		        	// the row class; the id is compared against a different field per type: sender
		        	// name, remote URL or thumb URL.
		        	if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_TEXT && ((TextReceiverRow)msg).getSenderName().equals(senderId)){
		        		OneToOneChatActivity.chatAdapter.removeItem(msg);
		        		OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_IMAGE && ((ImageReceiverRow)msg).getSenderName().equals(senderId)){
		        		OneToOneChatActivity.chatAdapter.removeItem(msg);
		        		OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_VOICE && ((VoiceMessageItem)msg).getRemoteUrl().equals(senderId)){
		        		OneToOneChatActivity.chatAdapter.removeItem(msg);
		        		OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_VIDEO && ((VideoRow)msg).getThumbUrl().equals(senderId)){
		        		OneToOneChatActivity.chatAdapter.removeItem(msg);
		        		OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        	}
		        		        	
		        }else if(action != null && action.equals(ChatConstants.updateMessageAction)){
		        	String fromId = intent.getExtras().getString(decodeKey(lookupBytes[16], lookupBytes[9], lookupBytes[9]).intern());
		        	String typing = intent.getExtras().getString(decodeKey((byte) (lookupBytes[21] - 1), lookupBytes[9], (byte) (lookupBytes[9] + 3)).intern());
		        	activity.showTypingIndicator(fromId, typing);
		        	
		        }else if(action != null && action.equals(ChatConstants.statusChangeAction)){
		        	String senderId = intent.getExtras().getString(decodeKey((byte) (lookupBytes[21] - 1), lookupBytes[9], (byte) (lookupBytes[9] + 3)).intern());
		        	intent.getExtras().getString(decodeKey(lookupBytes[16], lookupBytes[9], lookupBytes[9]).intern());
		        	// Same lookup as the delete branch, so a miss here is also caught and logged
		        	// rather than skipped.
		        	ListEntry msg = OneToOneChatActivity.messageCache.get(senderId);
		        	// Only the first matching branch applies; receiver rows get completeAction as
		        	// their text, while sender rows get it as their date.
		        	if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_IMAGE && ((ImageReceiverRow)msg).getSenderName().equals(senderId)){
		        		((ImageReceiverRow)msg).setText(ChatConstants.completeAction);
		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_VOICE && ((VoiceMessageItem)msg).getRemoteUrl().equals(senderId)){
		        		((VoiceMessageItem)msg).setText(ChatConstants.completeAction);
		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.RECEIVER_VIDEO && ((VideoRow)msg).getThumbUrl().equals(senderId)){
		        		((VideoRow)msg).setText(ChatConstants.completeAction);
		        		        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.SENDER_IMAGE && ((SenderImageItem)msg).getOwnerId().equals(senderId)){
		        		((SenderImageItem)msg).setDate(ChatConstants.completeAction);
	        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.SENDER_VOICE && ((VoiceSenderItem)msg).getChatId().equals(senderId)){
		        		((VoiceSenderItem)msg).setDate(ChatConstants.completeAction);
	        		
		        	}else if(msg.getViewRowType() == ChatMessageAdapter.ViewType.SENDER_VIDEO && ((SentVideoItem)msg).getMessageId().equals(senderId)){
		        		((SentVideoItem)msg).setDate(ChatConstants.completeAction);
	        		
		        	}
		        	// Runs whether or not any branch matched, so the list redraws even when
		        	// nothing changed.
		        	OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        	
		        }else{
		        	// Read from the same key as action, so this is the same non-null string; a
		        	// mismatch with network_state_change falls through to the notify_adapter
		        	// check.
		        	String networkState = intent.getExtras().getString(decodeKey(lookupBytes[11], (byte) (lookupBytes[11] & 0xf), lookupBytes[16]).intern());
		        	if(networkState.equals("network_state_change")){
		        		// getBoolean returns false when the key is missing, which the activity
		        		// then receives as no connection.
		        		boolean connection = intent.getExtras().getBoolean(decodeKey(lookupBytes[15], lookupBytes[16], lookupBytes[16]).intern());
		        		activity.setLoadingIndicator(connection);
		        		
		        	}else if(action != null && action.equals("notify_adapter")){
		        		String entryKey = intent.getExtras().getString(decodeKey((byte) (lookupBytes[21] - 1), lookupBytes[9], (byte) (lookupBytes[9] + 3)).intern());
		        		String type = intent.getExtras().getString(decodeKey(lookupBytes[16], lookupBytes[9], lookupBytes[9]).intern());
		        		ListEntry msg = OneToOneChatActivity.messageCache.get(entryKey);
		        		// Unlike the delete and status branches, msg != null guards a cache miss
		        		// here, so an unknown key is skipped quietly.
		        		if(type.equals(ChatConstants.progressAction) && msg != null){
		        			msg.setDate(ChatConstants.progressAction);
		        			msg.setViewType(8);
		        			msg.setPosition(0);
		        			OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        			
		        		}else if(type.equals(ChatConstants.completeAction) && msg != null){		        			
		                	msg.setDate(ChatConstants.completeAction);
		                	msg.setText(ChatConstants.completeValue);
		                	OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
		        		}
		        	}
		        }
	        }
			}catch(Exception e){
				// The exception is logged with its stack trace and the broadcast is dropped; no
				// partial adapter change is rolled back.
				Log.e("ChatBroadcastReceiver", "Failed to handle chat broadcast", e);
			}
       }
	/**
	 * Read by decodeKey and by the argument expressions at each call site, so changing any entry
	 * changes the extra keys the receiver looks up.
	 */
	private static final byte[] lookupBytes = {97, 119, -91, -49, 2, 17, -11, 6, -1, 1, -19, 19, 1, -2, -8, 14, 0, -18, 6, -2,
			-6, 10, -5, -8, 14, 0, -18, 6, -2};
	private static int lookupOffset = 74;

	// Decodes an obfuscated string from lookupBytes.
	private static String decodeKey(short length, byte beta, int delta) {
		// The output holds delta + 6 bytes; its first byte is 115 - beta * 6, and each later byte
		// adds the next table entry, starting at index 23 - length. For example, length 10 starts
		// adding at lookupBytes[13]. new String(buf, 0) is the high-byte constructor, so each char
		// is its byte masked to 0..255.
		int size = delta + 6;
		int index = 22 - length;
		int value = 115 - beta * 6;
		byte[] data = lookupBytes;
		int count = 0;
		byte[] buf = new byte[size];
		if (data == null) {
			value += size;
		}
		while (true) {
			int pos = count;
			count++;
			buf[pos] = (byte) value;
			if (count == size) {
				return new String(buf, 0);
			}
			index++;
			value += data[index];
		}
	}

	}
