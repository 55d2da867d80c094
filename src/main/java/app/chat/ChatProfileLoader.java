/*
 * Fills the open ChatProfileView once the profile query returns. onResult takes the first Ticket
 * and maps its fields onto the view's labels. Gender is translated to a localized string, and age,
 * interest, country and relationship come from the view's name arrays by parsed index. onComplete
 * only stops the progress indicator.
 */
package app.chat;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ChatProfileView;

import java.util.ArrayList;

/**
 * Fills the chat profile view with the loaded profile data.
 */
public class ChatProfileLoader implements ChatListCallback {
	private static final byte[] key= new byte[] {111,-39,30,-52};
	private static int kindex=92;
	final ChatProfileView view;

	public ChatProfileLoader(ChatProfileView view) {
		this.view = view;
	}

	/**
	 * The result must hold at least one Ticket. Its date, venue, code and time fields must parse
	 * as integers that are in range for the view's arrays, or an exception is thrown here.
	 */
	@Override
	public void onResult(ArrayList<Ticket> result) {

		view.photoList = result;

		view.friendRequestData = view.photoList.get(0);

		String genderStr = view.friendRequestData.getSubject();

		// Values other than the two gender constants are displayed exactly as received.
		if (genderStr.equals(ChatConstants.maleValue)) {
			genderStr = view.getResources().getString(R.string.male_txt);

		} else if (genderStr.equals(ChatConstants.femaleValue)) {
			genderStr = view.getResources().getString(
					R.string.Female_txt);
		}

		view.genderView.setText(genderStr);
		view.ageView.setText(view.ageNames[Integer
				.parseInt(view.friendRequestData.getDate())]);
		view.interestView.setText(view.interestNames[Integer
				.parseInt(view.friendRequestData.getVenue())]);

		String tmpCodeStr=view.friendRequestData.getCode();
		int intCode=Integer.parseInt(tmpCodeStr);
		// Codes above 200 are replaced, codes from 1 to 200 are shifted up by one, and 0 or
		// negatives are kept. For example, "5" becomes "6" and reads countryNames[6].
		if(intCode>200)
			tmpCodeStr=decodeString(0,(byte)0,0).intern();
		else if(intCode>0){
			intCode++;
			tmpCodeStr=String.valueOf(intCode);
		}	

		// Each country entry may carry extra text after "__". Only the part before it is
		// displayed.
		String tmpSplit[] = view.countryNames[Integer.parseInt(tmpCodeStr)].split("__");

		view.countryView.setText(tmpSplit[0]);

		view.relationshipView.setText(view.relationshipNames[Integer
				.parseInt(view.friendRequestData.getTime())]);

		view.photoUrl = view.friendRequestData.getImageUrl();

		view.setProgressBarIndeterminateVisibility(false);
		view.checkInMessageView.setText(view.friendRequestData.getDescription());
		view.reportAbuseButton.setEnabled(true);
	}

	@Override
	public void onComplete() {

		view.setProgressBarIndeterminateVisibility(false);
	}

	/** Decodes a string from the key table. */
	private static String decodeString(int offsetSeed, byte lengthSeed, int valueSeed){
		int an=valueSeed*3+48;
		byte[] k = key;
		int index=offsetSeed*2+4;
		int i=0;
		int length=lengthSeed*3+1;
		byte[] r = new byte[length];
		if (k == null) {
			an = index - length;
			index++;
		}
		while (true) {
			r[i++] = (byte)(an);
			if (i == length) {
				return new String(r, 0);
			}
			an = an - k[index];
			index++;
		}
	}
}
