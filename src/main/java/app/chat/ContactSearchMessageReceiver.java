package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;

class ContactSearchMessageReceiver 
extends BroadcastReceiver {
	final ContactSearchFragment owner;

	ContactSearchMessageReceiver (ContactSearchFragment activity) {
		owner = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		new FriendsTabFragment.UnreadCountTask().execute();
        owner.new LoadContactsTask().execute(MainActivity.getInstance().onlineUsers);
        if(intent.getExtras().getString("sender_id")!=null){
        	if(intent.getExtras().getString((decodeString((byte) (encodedData[4]-1), (byte) (encodedData[4]-1), (byte)(encodedData[4]-1))).intern())!= null){
        	if(intent.getExtras().getString((decodeString((byte) (encodedData[4]-1), (byte) (encodedData[4]-1), (byte)(encodedData[4]-1))).intern()).equals(ChatConstants.acceptReqKey) || intent.getExtras().getString((decodeString((byte) (encodedData[4]-1), (byte) (encodedData[4]-1), (byte)(encodedData[4]-1))).intern()).equals(ChatConstants.declineReqKey)){
        		String senderId = intent.getExtras().getString("sender_id");
        	if (App.getInstance().getFailedMessages().containsKey((senderId))) {
    			owner.contacts.remove(App.getInstance().getFailedMessages().get(senderId));
    			App.getInstance().getFailedMessages().remove(senderId);
    			owner.contactsById = App.getInstance().getFailedMessages();
    			owner.refreshList();
    		   owner.updateEmptyState();
    		}
        	owner.mainActivity.new UnreadCountTask().execute(new Integer[0]);
        	}
        	}
        }

		}
	private static final byte[] encodedData = {55, -54, 121, 47, 1, -14, 14, -3, 4};
	private static int decodeKey = 42;

	private static String decodeString(int index, short length, int seed){
		int value = 97 - seed * 2;
		int dataIndex = index * 2 + 4;
		int position = -1;
		int size = length * 2 + 6;
		byte[] data = encodedData;
		byte[] result = new byte[size];
		int last = size - 1;
		if (data == null)
		{
			value = value + -dataIndex + 3;
			dataIndex++;
		}
		while (true)
		{
			position++;
			result[position] = (byte) value;
			if (position == last) {
				return new String(result, 0);
			}
			value = value + -data[dataIndex] + 3;
			dataIndex++;
		}
	}
		
}
