package app.chat;

import com.welvebex.welvebex.App;

/**
 * Callback that stores an invite message and hands it to the media manager once the dialog is hidden.
 */
public class InviteSender implements  ShowHideCallback {
	final App app;
	private final String name;
	private final String phoneNumber;
	private final String message;
	private final String imageUrl;

	private static final byte[] key= new byte[] {116,5,64,-79};
	private static int kindex=133; 

	public InviteSender(App app, String name, String phoneNumber, String message, String imageUrl) {
		this.app = app;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.message = message;
		this.imageUrl = imageUrl;
	}
	
	@Override
	public void onShow() {
	}
	
	@Override
	public void onHide() {
		// Stores the invite before the MediaDownloader is built. groupMessageText fills two slots in
		// each call, and the last three arguments all come from the same decodeString call.
		app.storeUserMessage(name, phoneNumber, app.session.getUserId(), app.groupMessageText,
				message, ChatConstants.privateChatType, imageUrl, app.groupMessageText, ChatConstants.deliveryStatus,
				decodeString((byte) 0, 0, (short) 0).intern(), decodeString((byte) 0, 0, (short) 0).intern(),
				decodeString((byte) 0, 0, (short) 0).intern());
		new MediaDownloader(app.groupMessageText, app.groupMessageText, ChatConstants.privateChatType,
				app.session.getUserId(), phoneNumber, name, message, false,false);
	} 

	/** Decodes a string from the key table. */
	private static String decodeString(byte lengthSeed, int offsetSeed, short valueSeed) {
		// Length is 1 - 3 * lengthSeed, so all-zero seeds give one byte and the key is never read.
		// Each byte becomes a char whose high byte is zero.
		int length = 1 - lengthSeed * 3;
		int i = 0;
		int an = 48 - valueSeed * 2;
		byte[] k = key;
		int index = 3 - offsetSeed * 4;
		byte[] r = new byte[length];
		if (k == null) {
			an = length + an;
		}
		while (true) {
			r[i++] = (byte) an;
			if (i == length) {
				return new String(r, 0);
			}
			index++;
			an += k[index];
		}
	}
}
