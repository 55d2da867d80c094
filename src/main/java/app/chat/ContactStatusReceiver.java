/*
 * Receives the app's message broadcasts while the contact screen is started. When the broadcast
 * carries the contact-update marker, it takes a user id and a name from the extras and finds every
 * adapter item whose group name equals that name. Each match gets the id, gets its online state
 * looked up through the fragment, and has a list redraw posted to the UI thread.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

class ContactStatusReceiver extends BroadcastReceiver {
final ContactListFragment fragment;
	
    ContactStatusReceiver(ContactListFragment f){
        super();
        fragment =f;
    }
	
	@Override
	public void onReceive(Context c, Intent intent) {
        Bundle extras = intent.getExtras();
        // The extra keys are built by decodeKey from the table below, so renaming the extras means
        // changing the arguments passed here.
        if (extras.getString(decodeKey($keyData[11], $keyData[11], (byte) $keyData[11]).intern()) != null) {
			String tmp =intent.getExtras().getString(decodeKey($keyData[11], $keyData[11], (byte) $keyData[11]).intern());
			if (tmp !=null && tmp.equals(ChatConstants.contactUpdateKey)){
				String tmp1 =
						intent.getExtras().getString(decodeKey((byte) 4, (byte) -$keyData[17], (byte) -$keyData[8]).intern());
				String tmp2 =
						intent.getExtras().getString(decodeKey((byte) -$keyData[8], $keyData[10], (byte) -$keyData[8]).intern());
				
				List< ListItem> ls =fragment.adapter.getItems();
				for (int w =0;w<ls.size();w++){
					
					// Every matching row is updated, not just the first one, and one redraw is
					// posted for each match.
					if (ls.get(w).getGroupName().equals(tmp2)){
						Contact item =(Contact) ls.get(w);
						item.setUserId(tmp1);
						fragment.lookupContact(tmp1, item);
						fragment.getActivity().runOnUiThread(new AdapterRefresher(this));
					}
				}
			}
		}
	}
	    // Decodes an obfuscated string constant from $keyData.
	    private static String decodeKey(byte lengthOffset, byte startOffset, int seed) {
	        // Builds each byte as a running sum of table entries, starting from a value derived
	        // from seed, and stops once length bytes are written.
	        int length = 6+lengthOffset; byte[] out =new byte[length]; int pos = 0; int index = startOffset+4; int value=seed*12+97; 
	        if ($keyData ==null){ value+=index++;}
	        do {
	            out[pos++] =(byte)value; if (pos==length) {return new String(out, 0);}
	            value+=$keyData[index++];
	        } while (true);
	    }
	    private static final  byte[] $keyData = { 96, -94, 120, 69, 2, 17, -11, 6, -1, -8, 14, 0, -18, 6, -2, -6, 10, -5, -8, 14, 0,
	            -18, 6, -2
	    };
	    private static int key = 67;
	}
